// Stand-in for Google Play services' TaskApiCall: not served by the registries here. One call a
// client makes; here it is answered on this machine.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.c;

public abstract class TaskApiCall<T> {

    public abstract T run(c client);
}
