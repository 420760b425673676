/*
 * Checks GamepadNumberDistributor's static number pool directly. The pool hands out four numbers,
 * lowest free first, and returns the same number for an id that is already mapped. It also keeps a
 * cache of each id's last number, which a returning id gets back only while that number is free. A
 * separate HID number pool is used by HID and OTG devices. Because the distributor is static,
 * reset runs before each test.
 */
package com.prirevo.gamepad.sdk.input.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;

import org.junit.Before;
import org.junit.Test;

public class GamepadNumberDistributorTest {
    private static final GamepadDeviceType HID = GamepadDeviceType.BLUETOOTH_HID;

    @Before
    public void reset() {
        // Clears the mappings and the cache left by earlier tests.
        GamepadNumberDistributor.reset();
    }

    @Test
    public void handsOutTheLowestFreeNumberAndNoneBeyondFour() {
        assertEquals(GamepadNumber.First, GamepadNumberDistributor.distribute("a", HID));
        assertEquals(GamepadNumber.Second, GamepadNumberDistributor.distribute("b", HID));
        assertEquals(GamepadNumber.Third, GamepadNumberDistributor.distribute("c", HID));
        // Asking again for a mapped id returns its number without using another one.
        assertEquals(GamepadNumber.First, GamepadNumberDistributor.distribute("a", HID));
        GamepadNumberDistributor.release("b");
        assertEquals(GamepadNumber.Second, GamepadNumberDistributor.distribute("d", HID));
        // d took the freed Second, so e gets the last one, Forth.
        assertEquals(GamepadNumber.Forth, GamepadNumberDistributor.distribute("e", HID));
        assertNull(GamepadNumberDistributor.distribute("f", HID));
        // With all four numbers taken, any further id gets null.
        assertNull(GamepadNumberDistributor.distribute("", HID));
        assertEquals(0, GamepadNumberDistributor.getRemainNumbers());
    }

    @Test
    public void aReturningDeviceGetsItsCachedNumberOnlyWhileFreeUntilReset() {
        GamepadNumberDistributor.distribute("a", HID);
        GamepadNumberDistributor.distribute("b", HID);
        GamepadNumberDistributor.release("a");
        GamepadNumberDistributor.release("b");
        // b gets its cached Second back even though First is lower and free; c then takes First.
        assertEquals(GamepadNumber.Second, GamepadNumberDistributor.distribute("b", HID));
        assertEquals(GamepadNumber.First, GamepadNumberDistributor.distribute("c", HID));
        GamepadNumberDistributor.release("b");
        // a's cached First is held by c, so a gets the lowest free number, Second.
        assertEquals(GamepadNumber.Second, GamepadNumberDistributor.distribute("a", HID));

        GamepadNumberDistributor.reset();
        assertEquals(4, GamepadNumberDistributor.getRemainNumbers());
        assertNull(GamepadNumberDistributor.getMappingNumber("a"));
        GamepadNumberDistributor.distribute("x", HID);
        GamepadNumberDistributor.release("x");
        // b would get its cached Second if the cache had survived; after reset it gets First,
        // which x has just released.
        assertEquals(GamepadNumber.First, GamepadNumberDistributor.distribute("b", HID));
    }

    @Test
    public void aSecondReleaseOfTheSameIdChangesNothing() {
        GamepadNumberDistributor.distribute("a", HID);
        GamepadNumberDistributor.distribute("b", HID);
        GamepadNumberDistributor.release("a");
        // The second release of a is ignored, so three numbers remain free.
        GamepadNumberDistributor.release("a");
        assertEquals(3, GamepadNumberDistributor.getRemainNumbers());
        assertEquals(GamepadNumber.Second, GamepadNumberDistributor.getMappingNumber("b"));
        assertNull(GamepadNumberDistributor.getMappingNumber("a"));
        assertEquals(GamepadNumber.First, GamepadNumberDistributor.distribute("c", HID));
        GamepadNumberDistributor.release("a");
        // Releasing a again does not free c's number, which took First, so two numbers remain.
        assertEquals(2, GamepadNumberDistributor.getRemainNumbers());
    }

    @Test
    public void hidNumbersComeFromTheirOwnPoolForHidAndOtgDevicesOnly() {
        // The RFCOMM device takes a number but no HID number, so the first HID device gets HID
        // number 1.
        GamepadNumberDistributor.distribute("rfcomm", GamepadDeviceType.BLUETOOTH_RFCOMM);
        assertEquals(1, GamepadNumberDistributor.distribute("hid", HID).getHidNumber());
        assertEquals(2, GamepadNumberDistributor.distribute("otg", GamepadDeviceType.USB_OTG).getHidNumber());
        GamepadNumberDistributor.release("hid");
        // The released HID number 1 is handed to the next HID device.
        assertEquals(1, GamepadNumberDistributor.distribute("other", HID).getHidNumber());
        GamepadNumberDistributor.release("otg");
        GamepadNumberDistributor.release("other");
        // otg gets HID number 2 again even though 1 is free too, so a returning id's earlier HID
        // number is preferred here.
        assertEquals(2, GamepadNumberDistributor.distribute("otg", GamepadDeviceType.USB_OTG).getHidNumber());
    }
}
