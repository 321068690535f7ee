/* Stand-in for the MPAndroidChart chart library, a renderer not served by Maven Central: it keeps what it is given. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
