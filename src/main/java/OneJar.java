/*
 * Prints the launch arguments with parentheses in place of brackets, then passes them to Boot.run.
 */
import com.fenlario.onejar.Boot;

import java.util.Arrays;

public class OneJar {
    public static void main(String[] args) throws Exception {
        System.out.println("OneJar" + Arrays.asList(args).toString().replace('[', '(').replace(']',')'));
        
        new OneJar().run(args);
    }

    public void run(String[] args) throws Exception {
        Boot.run(args);
    }
}
