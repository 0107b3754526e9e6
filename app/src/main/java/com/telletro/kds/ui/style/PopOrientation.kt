/*
 * Enum of four orientation values: Up, Down, Start and End.
 */
package com.telletro.kds.ui.style

enum class PopOrientation { Up, Down, Start, End }
