/*
 * Filled by getLine in JLineUtil and JMath; k is non-finite for vertical lines.
 */
package com.dalrira.common.util;

// 记录线段的斜率和截距
public class Line {
    public float k;
    public float b;

}
