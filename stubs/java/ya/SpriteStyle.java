// Stand-in for ya.SpriteStyle, the parent of app.base.BaseWrapper, from a library that is not
// served here; nothing calls any of its members.
package ya;

public class SpriteStyle {
}
