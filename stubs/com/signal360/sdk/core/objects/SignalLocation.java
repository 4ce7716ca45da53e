// Stand-in for Signal360's SignalLocation value type (the stand-in SDK hears, activates and locates nothing).
package com.signal360.sdk.core.objects;

public class SignalLocation {
}
