/*
 * Gives each mouse action a fixed int code, set only by the constant's declaration and read
 * through getValue.
 */
package com.jalmezo.multimobile.module.keyboard.action;

public enum MouseAction {
    MOVE(0x01), LEFT_DOUBLE_DOWN(0x05), LEFT_DOUBLE_UP(0x06), LEFT_CLICK(0x0B), LEFT_PRESS(0x0C),
    LEFT_PRESS_MOVE(0X0D), LEFT_PRESS_RELEASE(0X0E), VERTICAL_SCROLL(0X0F);

    private int value;

    MouseAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
