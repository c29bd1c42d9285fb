/*
 * Exercises Helper through real files in a JUnit temporary directory. One test checks that
 * generate, given the same seed twice, writes identical files whose header and shots fit the input
 * format. The others give test pairs of input and expected-output files and check whether it
 * accepts them. Every such case goes through check, which rewrites the same two files on each
 * call.
 */
package progetto2020;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HelperTest {

    // The example game of the README: header, shots, and the lines a scoring program must write
    private static final List<String> INPUT = List.of("3 30 4", "B-G G-c", "G-R", "s1-B", "B-s1 B-G G-R",
            "G-B B-e0 B-i1", "B-G B-c", "B-G G-c", "G-B");
    private static final List<String> OUTPUT = List.of("30 0", "partita bianco", "4 0 fallo", "impossibile",
            "16 0", "16 10", "16 40 fallo", "partita giallo", "30 0", "partita bianco", "incontro bianco",
            "impossibile");

    @TempDir
    Path dir;

    @Test
    void generateWritesValidReproducibleInput() throws IOException {
        Path first = dir.resolve("first.txt");
        Path second = dir.resolve("second.txt");
        // Reseeding before each call starts both files from the same random state, so their lines
        // must match.
        Helper.setSeed(42);
        Helper.generate(first.toString());
        Helper.setSeed(42);
        Helper.generate(second.toString());

        List<String> lines = Files.readAllLines(first);
        assertEquals(lines, Files.readAllLines(second));

        String[] header = lines.get(0).split(" ");
        int matches = Integer.parseInt(header[0]);
        int points = Integer.parseInt(header[1]);
        int nb = Integer.parseInt(header[2]);
        assertTrue(matches % 2 == 1 && matches >= 3 && matches <= 49, "matches " + matches);
        assertTrue(points >= 50 && points <= 999, "points " + points);
        assertTrue(nb >= 4 && nb <= 19, "NB " + nb);

        // Accepts indices 0 to nb-1: with nb 14 this is "(\\d|1[0-3])", matching 0 to 13; nb is at
        // most 19, so nb-11 stays one digit.
        String index = "(\\d|1[0-" + (nb - 11) + "])";
        if (nb <= 10) {
            // With nb 4 the class is [0-3].
            index = "[0-" + (nb - 1) + "]";
        }
        String name = "(B|G|R|s[1-4]|M|c|[ei]" + index + ")";
        // Without at least one shot line, the loop below would check nothing.
        assertTrue(lines.size() > 1);
        for (String shot : lines.subList(1, lines.size())) {
            for (String hit : shot.trim().split(" ")) {
                assertTrue(hit.matches(name + "-" + name), "hit " + hit + " with NB " + nb);
            }
        }
    }

    @Test
    void testPassesRightOutputOfHandMadeGame() throws IOException {
        assertTrue(check(INPUT, OUTPUT));
        // The marker on a standing skittle: a standard foul, 2 points to the opponent beside the skittle's
        assertTrue(check(List.of("3 30 4", "M-c"), List.of("0 32 fallo", "partita giallo")));
    }

    @Test
    void testFailsOnWrongOrMissingLinesAndFiles() throws IOException {
        List<String> wrong = new ArrayList<>(OUTPUT);
        wrong.set(6, "16 40");
        assertFalse(check(INPUT, wrong));
        assertFalse(check(INPUT, OUTPUT.subList(0, OUTPUT.size() - 1)));
        List<String> surplus = new ArrayList<>(OUTPUT);
        surplus.add("30 0");
        assertFalse(check(INPUT, surplus));

        // Each file is missing once while the other exists, so test must fail on either unreadable
        // path.
        Path present = Files.write(dir.resolve("present.txt"), INPUT);
        String missing = dir.resolve("missing.txt").toString();
        assertFalse(Helper.test(missing, present.toString()));
        assertFalse(Helper.test(present.toString(), missing));
    }

    /**
     * Files.write truncates by default, so each call replaces the previous in.txt and out.txt.
     */
    private boolean check(List<String> input, List<String> output) throws IOException {
        Path in = Files.write(dir.resolve("in.txt"), input);
        Path out = Files.write(dir.resolve("out.txt"), output);
        return Helper.test(in.toString(), out.toString());
    }
}
