/*
 * Stateless singleton implementation of l_2. The private constructor leaves INSTANCE as its only
 * instance, and both methods pass their arguments unchanged to static methods of l$_CC and return
 * what those give back.
 */
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public final /* synthetic */ class l$$ExternalSyntheticLambda0 implements l_2 {
    public static final /* synthetic */ l$$ExternalSyntheticLambda0 INSTANCE = new l$$ExternalSyntheticLambda0();

    private /* synthetic */ l$$ExternalSyntheticLambda0() {
    }

    @Override
    public h_2[] a(Uri uri, Map map) {
        return l$_CC.$default$a(this, uri, map);
    }

    @Override
    public final h_2[] createExtractors() {
        return l$_CC.ih();
    }
}
