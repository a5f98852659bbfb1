package com.velnovel.cmcc.tiaoyinqi1;

public final class BuildConfig {}
