/* Stand-in for the MPAndroidChart chart library, a renderer not served by Maven Central: it keeps what it is given. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
