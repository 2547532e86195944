/* Stand-in for Crisp's session event (see im.crisp.client.Crisp): a name and a colour. */
package im.crisp.client.data;

public final class SessionEvent {
    public enum Color { BLUE }

    private final String name;
    private final Color color;

    public SessionEvent(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }
}
