/*
 * Stand-in for the HF (Hi-Flying) SmartLink library's listener, bundled with the device SDK (a
 * radio library these machines lack): what the linker reports while it sends.
 */
package com.gizwits.thirdconfig.hf;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
