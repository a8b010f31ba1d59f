/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.library.types;

import java.awt.Color;

import org.eclipse.smarthome.core.types.Command;

/**
 * A colour as hue, saturation and brightness. The colour getters answer the red, green and blue
 * parts in percent, from 0 to 100, as the framework's do.
 */
public class HSBType implements Command {

    private final float hue;
    private final float saturation;
    private final float brightness;

    private HSBType(float hue, float saturation, float brightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
    }

    public static HSBType fromRGB(int red, int green, int blue) {
        float[] hsb = Color.RGBtoHSB(red, green, blue, null);
        return new HSBType(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * The part of the colour at that bit shift (16 red, 8 green, 0 blue), from 0 to 255.
     */
    private int part(int shift) {
        return (Color.HSBtoRGB(hue, saturation, brightness) >> shift) & 0xFF;
    }

    public Number getRed() {
        return part(16) * 100f / 255;
    }

    public Number getGreen() {
        return part(8) * 100f / 255;
    }

    public Number getBlue() {
        return part(0) * 100f / 255;
    }

    @Override
    public String toString() {
        // Gives "rgb(r,g,b)", unlike the framework's HSBType, which gives
        // hue,saturation,brightness.
        return "rgb(" + part(16) + "," + part(8) + "," + part(0) + ")";
    }
}
