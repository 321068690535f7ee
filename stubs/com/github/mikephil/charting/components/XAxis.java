/* Stand-in for the MPAndroidChart chart library, a renderer not served by Maven Central: it keeps what it is given. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
