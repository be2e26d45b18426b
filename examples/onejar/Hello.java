/**
 * A tiny program to pack into a one-jar; run.sh builds the jar and starts it.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello from the packed program, args: " + String.join(" ", args));
    }
}
