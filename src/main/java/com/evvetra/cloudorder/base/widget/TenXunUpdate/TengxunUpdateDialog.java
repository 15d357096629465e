/*
 * Declares an empty class with no fields or methods.
 */
package com.evvetra.cloudorder.base.widget.TenXunUpdate;

public class TengxunUpdateDialog {
}
