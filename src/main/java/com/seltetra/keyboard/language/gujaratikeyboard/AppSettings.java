package com.seltetra.keyboard.language.gujaratikeyboard;

/**
 * KeyboardSettings under the name part of the keyboard service reads it by: the members are
 * KeyboardSettings' own, so both names reach the same values.
 */
public class AppSettings extends KeyboardSettings {
}
