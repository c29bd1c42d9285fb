package progetto2020;

/**
 * Example caller of Helper: writes a test input, or checks a scoring program's output
 */
public class Example {

    /**
     * Runs "generate FILE [SEED]" or "test INPUT OUTPUT"
     * @param args The command and its file names
     */
    public static void main(String[] args) {
        if (args.length >= 2 && args.length <= 3 && args[0].equals("generate")) {
            if (args.length == 3) {
                Helper.setSeed(Long.parseLong(args[2]));
            }
            Helper.generate(args[1]);
        }
        else if (args.length == 3 && args[0].equals("test")) {
            if (!Helper.test(args[1], args[2])) {
                System.exit(1);
            }
            System.out.println("Test passed.");
        }
        else {
            System.out.println("Usage: Example generate FILE [SEED] | Example test INPUT OUTPUT");
            System.exit(1);
        }
    }
}
