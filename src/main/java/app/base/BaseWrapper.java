/*
 * Declares an empty subclass of SpriteStyle that adds no fields or methods.
 */
package app.base;

import ya.SpriteStyle;

public class BaseWrapper extends SpriteStyle {
}
