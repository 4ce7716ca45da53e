// Stand-in for Signal360's SignalSdkStatus value type.
package com.signal360.sdk.core;

public class SignalSdkStatus {
}
