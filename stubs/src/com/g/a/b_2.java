// Stand-in for the analytics SDK the app calls as com.g.a.b_2 (an obfuscated page/session tracker,
// not served here). Every call is a no-op: nothing is counted or sent.
package com.g.a;

import android.content.Context;

public final class b_2 {
    /** Sets the app key; also called with a page name at page start. */
    public static void a(String appKey) {
    }

    public static void a() {
    }

    public static void b() {
    }

    /** Page end. */
    public static void b(String page) {
    }

    /** Session pause. */
    public static void a(Context context) {
    }

    /** Session resume. */
    public static void b(Context context) {
    }

    private b_2() {
    }
}
