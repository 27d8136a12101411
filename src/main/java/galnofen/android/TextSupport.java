package galnofen.android;

/** A message with text. */
public interface TextSupport {
    /** The text, or the fallback when the message has none. */
    String getText(String fallback);
}
