// Stand-in for the toast style class com.a.a.a.b of the toast library behind com.a.a (its real
// name is unknown and no registry serves it): the look handed to j at start-up; it carries nothing.
package com.a.a.a;

import android.content.Context;

public class b {

    public b(Context context) {
    }
}
