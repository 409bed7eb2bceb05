/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
