/*
 * Holds one mutable string, null until setText is first called.
 */
package yo.host.ui;

public final class TextHolder {
	private String text;

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
