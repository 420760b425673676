/*
 * Stores string aliases for button and axis codes in two hash maps. The key is the alias followed
 * by the gamepad number's toString(), so one alias can resolve to a different code on each
 * gamepad. The two-argument setters write that key for every GamepadNumber value. Lookups return
 * null when nothing was stored for that alias and number.
 */
package com.prirevo.gamepad.sdk;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;

import java.util.HashMap;

class AliasMapper {
    private HashMap<String, ButtonCode> btnMapping = new HashMap<String, ButtonCode>();
    private HashMap<String, AxisCode> axisMapping = new HashMap<String, AxisCode>();

    public void setButtonAlias(String alias, ButtonCode code) {
        if (alias == null || code == null) return;
        // A null alias or code is ignored here. Mapping for all gamepads overwrites any earlier
        // per-gamepad entry under the same alias.
        for (GamepadNumber num : GamepadNumber.values()) {
            setButtonAlias(alias, code, num);
        }
    }

    public void setAxisAlias(String alias, AxisCode code) {
        if (alias == null || code == null) return;
        for (GamepadNumber num : GamepadNumber.values()) {
            setAxisAlias(alias, code, num);
        }
    }

    /**
     * A later put with the same alias and number replaces the earlier code.
     */
    public void setButtonAlias(String alias, ButtonCode code, GamepadNumber num) {
        btnMapping.put(alias + num.toString(), code);
    }

    public void setAxisAlias(String alias, AxisCode code, GamepadNumber num) {
        axisMapping.put(alias + num.toString(), code);
    }

    public ButtonCode getButton(String alias, GamepadNumber num) {
        return btnMapping.get(alias + num.toString());
    }

    public AxisCode getAxis(String alias, GamepadNumber num) {
        return axisMapping.get(alias + num.toString());
    }
}
