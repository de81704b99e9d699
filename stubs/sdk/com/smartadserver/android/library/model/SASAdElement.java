// Stand-in for Smart AdServer's com.smartadserver.android.library.model.SASAdElement: a loaded ad (never made here).
package com.smartadserver.android.library.model;

public class SASAdElement {
}
