/*
 * Builds random input files for a cue-ball game with skittles and checks another program's output
 * for such a file by replaying the same scoring rules. generate writes a header with the match
 * count, the target points and the skittle count, then shot lines from generateShot and its
 * helpers until one player has won more than half the matches. Every generated shot is scored with
 * checkShot, so the generator keeps the same totals that test will later expect. test reads the
 * header, replays each shot through checkShot and compares the expected score, foul, match and
 * game lines with the output file token by token. NB and rand are static and shared by every
 * method, so NB must be set by generate or test before any object-code conversion. setSeed must be
 * called before generate to get a repeatable file.
 */
package progetto2020;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

/**
 * All members are static and share NB and rand, so every conversion and score depends on whichever
 * file set NB last.
 */
public class Helper {

    // Simulation constants
    private static final int minNB = 4;
    /**
     * The upper bounds feed Random.nextInt ranges and are exclusive, so NB falls in 4..19.
     */
    private static final int maxNB = 20;

    private static final int minMatches = 1;
    /**
     * maxMatches - minMatches gives 24 choices, so generate writes an odd match count from 3 to
     * 49, which always leaves a strict majority.
     */
    private static final int maxMatches = 25;

    private static final int minPoints = 50;
    /**
     * The exclusive bound makes the target points fall in 50..999.
     */
    private static final int maxPoints = 1000;

    /**
     * One tenth of shots from generateShot are impossible, and the same chance decides whether one
     * extra shot follows the end of the game.
     */
    private static final double impossibleRatio = 0.1;
    /**
     * Together with impossibleRatio this splits generateShot's 0..99 draw: below 10 gives an
     * impossible shot, 10..69 a foul and 70..99 a regular shot.
     */
    private static final double foulRatio = 0.6;

    /**
     * Chance that generateParametric opens a shot with cue-to-edge hits, which checkShot scores at
     * double value.
     */
    private static final double indirectRatio = 0.5;
    
    /**
     * Redraws allowed in the target-choosing helpers before they fall back to a fixed target.
     */
    private static final int maxTrials = 15;

    // Number of skittles
    private static int NB;

    /**
     * The ordinals match object codes: White is 0 (ball B) and Yellow is 1 (ball G), so toNumber
     * also indexes checkShot's isMoving array.
     */
    private static enum Player {
        White, Yellow;

        /**
         * Alternates by ordinal modulo 2, so next(White) is Yellow and next(Yellow) is White.
         */
        public static Player next(Player player) {
            return Player.values()[(player.ordinal() + 1) % 2];
        }

        public int toNumber() {
            return this.ordinal();
        }

        /**
         * Returns the ball's name in shot syntax, the same strings objectFromNumber gives for
         * codes 0 and 1.
         */
        public String toChar() {
            if (this.equals(White)) {
                return "B";
            }
            else {
                return "G";
            }
        }

        /**
         * Colour word used in the expected 'incontro' line; the 'partita' lines are built as
         * literals in test.
         */
        public String toItalian() {
            if (this.equals(White)) {
                return "bianco";
            }
            else {
                return "giallo";
            }
        }
    }

    /**
     * Shared by every generator method and replaced by setSeed.
     */
    private static Random rand = new Random();

    // Debug constant
    private static final boolean DEBUG = false;

    /**
     * Counts every code objectFromNumber accepts: 9 fixed objects plus NB skittles of each of the
     * two kinds, so NB = 4 gives 17 codes, 0..16.
     */
    private static int numberOfObjects() {
        return 9 + 2 * NB;
    }
    /**
     * Exclusive bound on the hit count in generateParametric, so one shot holds at most 99 hits.
     */
    private static int maxHits() { return 100; }

    /**
     * Generates the file to test
     * @param fileName Name of the file
     */
    public static void generate(String fileName) {
        // Stays null if opening fails, which is how the catch below tells a failed open apart from
        // a failed write.
        FileWriter f = null;

        // Randomly generate matches, point to win, and number of skittles
        int matches = 2 * (1 + rand.nextInt(maxMatches - minMatches)) + 1;
        int points = minPoints + rand.nextInt(maxPoints - minPoints);
        // Stored statically because objectFromNumber, numberFromObject and checkShot all read NB
        // during generation.
        NB = minNB + rand.nextInt(maxNB - minNB);

        // Open the file and write
        try{
            f = new FileWriter(new File(fileName));
            f.write(matches + " " + points + " " + NB + "\n");
        }
        catch(IOException e){
            System.out.println("Error accessig " + fileName + ". Generation failed.");
            e.printStackTrace();
            // A failed header write leaves the file open, and generation goes on.
            if (f == null) {
                return;
            }
        }

        // Write the matches
        int whiteVictories = 0;
        int yellowVictories = 0;
        Player player = Player.White;
        // Matches are played until someone passes half of the odd count; with 5 matches, the loop
        // stops at the third win.
        while (whiteVictories <= matches / 2 && yellowVictories <= matches / 2) {
            if (generateMatch(points, f, player) == Player.White) {
                whiteVictories++;
            }
            else {
                yellowVictories++;
            }
            // The opening player alternates by match, starting with White; test derives the same
            // order from the parity of matches played.
            player = Player.next(player);
        }
        
        // There is a 10% probability of having an extra shot after the game has ended
        if (rand.nextInt(100) < 100 * impossibleRatio) {
            try {
                f.write(generateShot(player) + '\n');
            } catch (IOException e) {
                e.printStackTrace();    
            }
        }

        // Close the file
        try{
            f.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Test the program output
     * @param inputFileName
     * @param outputFileName
     * @return true if the test succeeded
     */
    public static boolean test(String inputFileName, String outputFileName) {
        // The files to compare
        Scanner input;
        Scanner output;

        try {
            input = new Scanner(new File(inputFileName));
        } catch (FileNotFoundException e) {
            System.out.println("Error accessig " + inputFileName + ". Test failed.");
            e.printStackTrace();
            return false;
        }

        try {
            output = new Scanner(new File(outputFileName));
        } catch (FileNotFoundException e) {
            System.out.println("Error accessig " + outputFileName + ". Test failed.");
            e.printStackTrace();
            // The input scanner is already open at this point, so it is closed before returning.
            input.close();
            return false;
        }

        // Read the number of matches, number of points to win, number of skittles
        String[] line = input.nextLine().split(" ");
        int NP = Integer.parseInt(line[0]);
        int PP = Integer.parseInt(line[1]);
        NB = Integer.parseInt(line[2]);

        // Track who's turn it is
        Player player = Player.White;
        // Scores within the current match; both go back to zero once a match is won.
        int pointsWhite = 0;
        int pointsYellow = 0;

        // Debug helpers
        int inputLine = 2;
        // Both counters are incremented as soon as a line is read, so the value minus one passed
        // to printError is the 1-based number of the line just read.
        int outputLine = 1;

        // Count of victories
        int matchesWhite = 0;
        int matchesYellow = 0;

        // Set once a player wins a majority of matches; after that, every input shot must produce
        // 'impossibile'.
        Player gameWinner = null;

        // For every shot in the input file, check that corresponds with the output file
        while (input.hasNextLine()) {
            boolean matchWhite = false;
            boolean matchYellow = false;

            String shot = input.nextLine();
            inputLine++;
            // Scored for the player whose turn it is; res.Player is whoever receives the points,
            // which is the opponent on any foul.
            ShotResult res = checkShot(shot, player);

            // Impossible shots change neither the turn nor the score.
            if (!res.isPossible() || gameWinner != null) {
                String s = "impossibile";
                String out;

                if (output.hasNextLine()) {
                    out = output.nextLine();
                }
                else {
                    // A missing output line is compared as empty, so it fails against any expected
                    // text.
                    out = "";
                }
                outputLine++;
                
                if (!compareLines(s, out)) {
                    printError(inputLine - 1, outputLine - 1, out, s);
                    input.close();
                    output.close();
                    return false;
                }
            }
            else {
                // The turn passes after every possible shot; the block below may override it when
                // a match ends.
                player = Player.next(player);

                // The points of the shot go to white
                if (res.Player == Player.White) {
                    pointsWhite += res.Points;
                    if (pointsWhite >= PP) {
                        matchWhite = true;
                        matchesWhite++;

                        // A match victory is a game victory when it is the greater than half the apportioned matches
                        if (matchesWhite > NP / 2) {
                            gameWinner = Player.White;
                        }
                        // Else change who's turn it is according to the apportioned breaks
                        else if ((matchesWhite + matchesYellow) % 2 == 0) {
                            // After the first match (total 1) Yellow opens and after the second
                            // White does, which matches generate's alternation.
                            player = Player.White;
                        }
                        else {
                            player = Player.Yellow;
                        }
                    }
                }
                // Same for the other player
                else {
                    pointsYellow += res.Points;

                    if (pointsYellow >= PP) {
                        matchYellow = true;
                        matchesYellow++;

                        if (matchesYellow > NP / 2) {
                            gameWinner = Player.Yellow;
                        }
                        else if ((matchesWhite + matchesYellow) % 2 == 0) {
                            player = Player.White;
                        }
                        else {
                            player = Player.Yellow;
                        }
                    }
                }

                boolean foul = res.StandardFoul || res.PallinoFoul || res.BevutaFoul;
                // The score line shows totals that include this shot and come before any reset, so
                // a winning shot prints its final totals before the 'partita' line; with a foul it
                // becomes, for example, '0 6 fallo'.
                String s = pointsWhite + " " + pointsYellow;

                if (foul) {
                    s += " fallo";
                }

                String out;

                if (output.hasNextLine()) {
                    out = output.nextLine();
                }
                else {
                    out = "";
                }
                outputLine++;

                if (!compareLines(s, out)) {
                    printError(inputLine - 1, outputLine - 1, out, s);
                    input.close();
                    output.close();
                    return false;
                }

                // At most one of the two flags can be set, because a shot's points go to one
                // player only.
                if (matchWhite || matchYellow) {
                    if (matchWhite) {
                        s = "partita bianco";
                    }
                    else {
                        s = "partita giallo";
                    }

                    if (output.hasNextLine()) {
                        out = output.nextLine();
                    }
                    else {
                        out = "";
                    }
                    outputLine++;
                    // The reset comes after the score line has already been compared.
                    pointsWhite = 0;
                    pointsYellow = 0;

                    if (!compareLines(s, out)) {
                        printError(inputLine - 1, outputLine - 1, out, s);
                        input.close();
                        output.close();
                        return false;
                    }

                }

                // A game win also ends a match, so this line always follows the 'partita' line.
                if (gameWinner != null) {
                    s = "incontro " + gameWinner.toItalian(); 
                    if (output.hasNextLine()) {
                        out = output.nextLine();
                    }
                    else {
                        out = "";
                    }
                    outputLine++;

                    if (!compareLines(s, out)) {
                        printError(inputLine - 1, outputLine - 1, out, s);
                        input.close();
                        output.close();
                        return false;
                    }
                }
            }
        }

        // Output lines after the expected ones must be empty
        while (output.hasNextLine()) {
            String out = output.nextLine();
            outputLine++;

            if (!compareLines("", out)) {
                printError(inputLine - 1, outputLine - 1, out, "");
                input.close();
                output.close();
                return false;
            }
        }

        // Close the files
        input.close();
        output.close();

        // Reaching here means every expected line matched and only empty lines followed.
        return true;
    }

    /**
     * Sets the random number generator seed
     * @param seed
     */
    public static void setSeed(long seed) {
        // Replaces the shared generator, so calling it before generate makes the file repeatable
        // for a given seed.
        rand = new Random(seed);
    }

    /**
     * Prints the error line numbers and expected value and given value
     * @param inputLine
     * @param outputLine
     * @param given
     * @param expected
     */
    private static void printError(int inputLine, int outputLine, String given, String expected) {
        // Reports only the first mismatch, because test returns right after calling it.
        System.out.println("Test failed.");
        System.out.println("Input line: " + inputLine + ". Output line: " + outputLine);
        System.out.println("Given value: " + given);
        System.out.println("Expected value: " + expected);
    }

    /**
     * Compares two lines
     * @param line1
     * @param line2
     * @return whether the sequence of string is equal
     */
    private static boolean compareLines(String line1, String line2) {
        // Splitting on single spaces makes spacing count except at the end: 'a  b' gives tokens a,
        // empty, b and fails against 'a b', while 'a b ' matches 'a b' because split drops
        // trailing empty tokens.
        String[] s1 = line1.split(" ");
        String[] s2 = line2.split(" ");

        if (s1.length != s2.length) {
            return false;
        }

        for (int i = 0; i < s1.length; i++) {
            if (!s1[i].equals(s2[i])) return false;
        }

        return true;
    }

    /**
     * Convertes int to object name
     * @param number
     * @return
     */
    private static String objectFromNumber(int number) {
        // Codes 0..8 have fixed names; with NB = 4, codes 9..12 map to e0..e3 and 13..16 map to
        // i0..i3, and anything from 9 + 2 * NB up throws.
        if (number < 0) {
            throw new RuntimeException("Number should be non-negative.");
        }

        if (number == 0) return "B";
        if (number == 1) return "G";
        if (number == 2) return "R";
        if (number == 3) return "s1";
        if (number == 4) return "s2";
        if (number == 5) return "s3";
        if (number == 6) return "s4";
        if (number == 7) return "M";
        if (number == 8) return "c";
        // For example, number 12 with NB = 4 passes 12 <= 12 and gives e3.
        if (number <= 8 + NB) return "e" + (number - 9);
        if (number <= 8 + 2 * NB) return "i" + (number - NB - 9);

        throw new RuntimeException("Number should be strictly lower than 9 + 2 * NB");

    }

    /**
     * Converts an object name to its code
     * @param object
     * @return
     */
    private static int numberFromObject(String object) {
        // Inverse of objectFromNumber for the current NB; a non-numeric suffix makes parseInt
        // throw NumberFormatException, and an empty name makes charAt throw.
        if (object.equals("B")) return 0;
        if (object.equals("G")) return 1;
        if (object.equals("R")) return 2;
        if (object.equals("s1")) return 3;
        if (object.equals("s2")) return 4;
        if (object.equals("s3")) return 5;
        if (object.equals("s4")) return 6;
        if (object.equals("M")) return 7;
        if (object.equals("c")) return 8;

        if (object.charAt(0) == 'e') {
            int index = Integer.parseInt(object.substring(1));
            if (index < 0) throw new RuntimeException("Skittle with negative index: " + object);
            if (index >= NB) throw new RuntimeException("Skittle with index larger than NB(" + NB + "): " + object);
            // The e skittles take codes 9..8+NB and the i skittles follow them, so i0 with NB = 4
            // is code 13.
            return 9 + index;
        }

        if (object.charAt(0) == 'i') {
            int index = Integer.parseInt(object.substring(1));
            if (index < 0) throw new RuntimeException("Skittle with negative index: " + object);
            if (index >= NB) throw new RuntimeException("Skittle with index larger than NB(" + NB + "): " + object);
            return 9 + NB + index;
        }

        throw new RuntimeException("Object name not allowed: " + object);
    }

    /**
     * Generates a match
     * @param points
     * @param f
     * @param p The player that starts the match
     * @return The player that wins the match
     */
    private static Player generateMatch(int points, FileWriter f, Player p) {
        // Each shot is written and then scored with checkShot; impossible shots score nothing and
        // leave the same player shooting, so the next generated line belongs to that player again.
        Player player = p;
        int whitePoints = 0;
        int yellowPoints = 0;

        // Generate shots until a player reaches the winning point count
        while (whitePoints < points && yellowPoints < points) {
            String line = generateShot(player);

            try {
                f.write(line + '\n');
            } catch (IOException e) {
                System.out.println("Error accessig file writer. Generation failed.");
                e.printStackTrace();
            }
            
            ShotResult res = checkShot(line, player);
            
            if (res.isPossible()) {
                if (res.Player == Player.White) {
                    whitePoints += res.Points; 
                }
                else if (res.isPossible() && res.Player == Player.Yellow) {
                    yellowPoints += res.Points;
                }
                // The turn passes only after a possible shot, matching test.
                player = Player.next(player);
            }
        }

        // Return who has the most points
        if (whitePoints > yellowPoints) {
            return Player.White;
        }
        else {
            return Player.Yellow;
        }
    } 

    /**
     * Generate kind of shots for the player
     * @param player
     * @return
     */
    private static String generateShot(Player player) {
        // One draw in 0..99 picks the kind of shot using the ratio constants.
        int num = rand.nextInt(100);

        if (num < 100 * impossibleRatio) {
            return generateImpossible(player);
        }
        else if (num < 100 * (impossibleRatio + foulRatio)) {
            return generateFoul(player);
        }
        else {
            return generateRegular(player);
        }
    }

    /**
     * Generate the hits before the main hit
     * @return
     */
    private static String generatePreHit(Player player, boolean isIndirect, int length) {
        // Every hit it produces ends with a space; direct shots get only marker-to-edge hits,
        // while indirect ones mix cue-to-edge and marker-to-edge hits.
        String result = new String();

        for (int i = 0; i < length; i++) {
            if (!isIndirect) {
                int edgeNum = 1 + rand.nextInt(4);
                result += "M-s" + edgeNum + " ";
            }
            else {
                // The draw range shrinks to 1 on the last pass, so an indirect sequence always
                // contains at least one cue-to-edge hit before any cue contact, which is what
                // makes checkShot mark the shot as indirect.
                int number = rand.nextInt(length - i);
                int edgeNum = 1 + rand.nextInt(4);

                if (number == 0) {
                    result += player.toChar() + "-s" + edgeNum + " ";
                }
                else {
                    // When the draw is not zero, a cue-to-edge hit is still added half the time.
                    boolean moreEdges = rand.nextBoolean();

                    if (moreEdges) {
                        result += player.toChar() + "-s" + edgeNum + " ";
                    }
                    else {
                        result += "M-s" + edgeNum + " ";
                    }
                }
            }

        }

        return result;
    }

    /**
     * Generate the non-direct hits
     * @param player
     * @param bevuta Whether there is a break foul
     * @param invalid Whether there is an invalid shot
     * @param length The number of not direct hits
     * @param isMoving 
     * @return
     */
    private static String generatePostHit(Player player, boolean bevuta, boolean invalid, int length, ArrayList<Integer> isMoving) {
        // isMoving holds the codes of objects already set in motion; the method reads it and
        // extends it. Requested bevuta and invalid hits are each placed in a random remaining
        // slot, and every other slot holds a hit whose source comes from that list.
        boolean bevutaDone = false;
        boolean invalidDone = false;

        String result = new String();

        for (int i = 0; i < length; i++) {
            boolean flag = false;

            // Bevuta shot
            if (bevuta && !bevutaDone) {
                // One slot is reserved for a pending invalid hit, so when both are pending and two
                // slots remain, cases is 1 and the bevuta hit is forced, leaving the last slot for
                // the invalid one.
                int cases = length - i;
                if (invalid && !invalidDone) {
                    cases--;
                }

                int number = rand.nextInt(cases);
                if (number == 0) {
                    // Draws among code 8 (c) and the skittles, then steps forward cyclically to
                    // the first code not yet listed as moving.
                    number = 8 + rand.nextInt(NB * 2 + 1);
                    int num = number;
                    do {
                        if (isMoving.contains(num)) {
                            // Steps to the next code inside 8..8+2*NB: with NB = 4, 16 becomes (9
                            // % 9) + 8 = 8 and 10 becomes 11.
                            num = (num - 7) % (NB * 2 + 1) + 8;
                        }
                        else {
                            number = num;
                        }
                    } while (num != number);
                    // checkShot scores a cue hit on a still skittle as a bevuta foul when the cue
                    // has already hit the opponent ball.
                    result += player.toChar() + "-" + objectFromNumber(number) + " ";
                    bevutaDone = true;
                    flag = true;
                }
            }

            // Invalid shot
            if (invalid && !invalidDone && !flag) {
                int cases = length - i;
                if (bevuta && !bevutaDone) {
                    cases--;
                }

                int number = rand.nextInt(cases);
                if (number == 0) {
                    // Searches from a random code, wrapping around, for an object not in the list
                    // to use as the hit's source.
                    number = rand.nextInt(numberOfObjects());
                    int num = number;
                    boolean found = false;
                    do {
                        if (isMoving.contains(num)) {
                            num = (num + 1) % numberOfObjects();
                        }
                        else {
                            found = true;
                        }
                    } while (num != number && !found);

                    if (found) {
                        result += objectFromNumber(num) + "-" + objectFromNumber(rand.nextInt(numberOfObjects())) + " ";
                    }
                    else {
                        // When every code is listed, the shooter's cue ball hitting itself is
                        // emitted instead, which checkShot rejects as a self hit.
                        result += player.toChar() + "-" + player.toChar() + " ";
                    }

                    flag = true;
                    invalidDone = true;
                }
            }

            if (!flag) {
                // Index isMoving.size() stands for a marker-to-edge hit; any other index picks a
                // listed object as the source.
                int number = rand.nextInt(isMoving.size() + 1);
                if (number == isMoving.size()) {
                    int edgeNum = 1 + rand.nextInt(4);
                    result += "M-s" + edgeNum + " ";
                }
                else if (isMoving.get(number) == player.toNumber()) {
                    // Targets are chosen by the kind of source, and only targets that canMove are
                    // added, so later hits may start from them.
                    number = cueHittable(player);
                    result += player.toChar() + "-" + objectFromNumber(number) + " ";
                    if (!isMoving.contains(number) && canMove(number)) {
                        isMoving.add(number);
                    }
                }
                else if (isMoving.get(number) >= 8) {
                    // Codes 8 and up are c and the skittles, which are sent only onto other codes
                    // from 8 up.
                    int number2 = skittleHittable(isMoving.get(number));
                    result += objectFromNumber(isMoving.get(number)) + "-" + objectFromNumber(number2) + " ";
                    if (!isMoving.contains(number2) && canMove(number2)) {
                        isMoving.add(number2);
                    }
                }
                else {
                    int number2 = hittable(isMoving.get(number));
                    result += objectFromNumber(isMoving.get(number)) + "-" + objectFromNumber(number2) + " ";
                    if (!isMoving.contains(number2) && canMove(number2)) {
                        isMoving.add(number2);
                    }
                }
            }
        }

        return result;
    } 
    
    /**
     * Produces a shot around the given main hit
     * @param player
     * @param bevuta Whether there is a break foul
     * @param invalid Whether there is an invalid shot
     * @param hit Which object to hit
     * @return
     */
    private static String generateParametric(Player player, boolean bevuta, boolean invalid, String hit) {
        // Half the shots are indirect and get at least one pre-hit.
        boolean isIndirect = rand.nextInt(100) < 100 * indirectRatio;

        int preHits = 0;
        if (isIndirect) {
            preHits++;
        }

        int postHits = 0;
        if (bevuta) {
            postHits++;
        }
        if (invalid) {
            postHits++;
        }

        // The bounds leave room for every required hit: indirect with a bevuta gives minHits 3 and
        // hits in 3..99, and for hits = 10 the main hit lands at 1..8, leaving at least one
        // post-hit slot.
        int minHits = 1 + preHits + postHits;
        int hits = minHits + rand.nextInt(maxHits() - minHits);
        int hitPosition = preHits + rand.nextInt(hits - preHits - postHits);

        String result = generatePreHit(player, isIndirect, hitPosition);
        result += hit + " ";

        ArrayList<Integer> isMoving = new ArrayList<>();

        // The main hit's two objects and the shooter's cue ball start the list that post-hits draw
        // their sources from.
        isMoving.add(numberFromObject(hit.split("-")[0]));
        isMoving.add(numberFromObject(hit.split("-")[1]));

        if (!isMoving.contains(player.toNumber())) {
            isMoving.add(player.toNumber());
        }

        result += generatePostHit(player, bevuta, invalid, hits - hitPosition - 1, isMoving);

        return result;
    }

    /**
     * Produces a regular shot to cue ball
     * @param player
     * @return
     */
    private static String generateRegular(Player player) {
        // A regular shot's main hit is the cue ball on the opponent ball.
        return generateParametric(player, false, false, player.toChar() + "-" + Player.next(player).toChar());
    }

    /**
     * Check whether an object can move around the table
     * @param object
     * @return
     */
    private static boolean canMove(int object) {
        // Codes 3..7 are the four edges and the marker, which are never added to a moving set
        // through this check.
        if (object >= 3 && object <= 7) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns an item that can be hit by the cue ball
     * @param player
     * @return
     */
    private static int cueHittable(Player player) {
        // Draws among codes 0..7, so a cue hit lands on a ball, the red or an edge but never on c
        // or a skittle; after maxTrials redraws the opponent ball is forced, which ends the loop.
        int number = rand.nextInt(8);
        int i = 0;

        while (number == player.toNumber() || number == 7) {
            number = rand.nextInt(8);
            if (++i >= maxTrials) {
                number = Player.next(player).toNumber();
            }
        }

        return number;
    }

    /**
     * Returns an item that can be hit by the given skittle
     * @param skittle
     * @return
     */
    private static int skittleHittable(int skittle) {
        // Draws among codes 8..8+2*NB; after maxTrials redraws it takes the next code cyclically,
        // so NB = 4 and skittle 16 give 8 + (9 % 9) = 8.
        int number = 8 + rand.nextInt(numberOfObjects() - 8);
        int i = 0;

        while (number == skittle) {
            number = 8 + rand.nextInt(numberOfObjects() - 8);
            if (++i >= maxTrials) {
                number = 8 + (skittle - 8 + 1) % (numberOfObjects() - 8);
            }
        }

        return number;
    }

    /**
     * Returns and item that can be hit by the given object
     * @param object
     * @return
     */
    private static int hittable(int object) {
        // Picks any code except the source and the marker; after maxTrials the fallback is G for
        // source B and B for any other source, so it never equals the source.
        int number = rand.nextInt(numberOfObjects());
        int i = 0;

        while (number == object || number == 7) {
            number = rand.nextInt(numberOfObjects());
            if (++i >= maxTrials && object == 0) {
                number = 1;
            }
            if (i >= maxTrials && object != 0) {
                number = 0;
            }
        }

        return number;
    }

    /**
     * Returns a foul shot
     * @param player
     * @return
     */
    private static String generateFoul(Player player) {
        // Five equally likely foul layouts; the bevuta variants add one forced cue-to-skittle
        // post-hit.
        int foulTypes = rand.nextInt(5);

        // Cue hits opponent, then a bevuta
        if (foulTypes == 0) {
            return generateParametric(player, true, false, player.toChar() + "-" + Player.next(player).toChar());
        }
        // Cue hits red
        else if (foulTypes == 1) {
            return generateParametric(player, false, false, player.toChar() + "-R");
        }
        // Cue hits red, then a bevuta
        else if (foulTypes == 2) {
            return generateParametric(player, true, false, player.toChar() + "-R");
        }
        else if (foulTypes == 3) {
            if (rand.nextBoolean()) {
                // Code 8 plus 0..2*NB covers c and every skittle.
                String skittle = objectFromNumber(8 + rand.nextInt(2 * NB + 1));
                return generateParametric(player, false, false, player.toChar() + "-" + skittle);
            }
            else {
                // checkShot counts the marker hitting a skittle that is not yet moving as a
                // standard foul.
                return generateParametric(player, false, false, "M-c");
            }
        }
        else if (foulTypes == 4) {
            if (rand.nextBoolean()) {
                String skittle = objectFromNumber(8 + rand.nextInt(2 * NB + 1));
                return generateParametric(player, true, false, player.toChar() + "-" + skittle);
            }
            else {
                return generateParametric(player, true, false, "M-c");
            }
        }

        return null;
    }
    
    /**
     * Returns an impossible shot
     * @param player
     * @return Shot
     */
    private static String generateImpossible(Player player) {
        // Type 0 returns a shot with an invalid post-hit; the other types build one bad hit and
        // write it over a random hit of a fresh regular or foul shot.
        String aux = null;

        int invalidityType = rand.nextInt(5);

        // Cue hits opponent
        if (invalidityType == 0) {
            aux = player.toChar() + "-" + Player.next(player).toChar();

            return generateParametric(player, rand.nextBoolean(), true, aux);
        }
        // Edge hits something
        else if (invalidityType == 1) {
            aux = "s" + (rand.nextInt(4) + 1) + "-" + objectFromNumber(rand.nextInt(numberOfObjects()));
        }
        // Something hits the marker
        else if (invalidityType == 2) {
            aux = objectFromNumber(rand.nextInt(numberOfObjects())) + "-" + "M";
        }
        // Skittle hits skittle
        else if (invalidityType == 3) {
            aux = objectFromNumber(8 + rand.nextInt(2 * NB + 1)) + "-" + objectFromNumber(8 + rand.nextInt(2 * NB + 1));
        }
        // Object hits oneself
        else if (invalidityType == 4) {
            aux = objectFromNumber(rand.nextInt(numberOfObjects()));
            aux = aux + "-" + aux;
        }

        // The overwritten position may be the main hit itself.
        int r = rand.nextInt(2);
        int pos;
        String[] shots;

        // Regular
        if (r == 0) {
            shots = generateRegular(player).split(" ");
            pos = rand.nextInt(shots.length);
        }
        else {
            shots = generateFoul(player).split(" ");
            pos = rand.nextInt(shots.length);
        }

        // Generated shots end in a space, which split drops, so every index of shots is a real
        // hit.
        shots[pos] = aux;

        String result = new String();

        // Rejoining restores the trailing space the other generators produce.
        for (int i = 0; i < shots.length; i++) {
            result += shots[i] + " ";
        }

        return result;
    }

    /**
     * Check whether the give shot is allowed during the match of the given player
     * @param line
     * @param player
     * @return Whether the shot is allowed, and how many points are won
     */
    private static ShotResult checkShot(String line, Player player) {
        // Restrictions
        String[] hits = line.split(" ");
        // Hits are scanned in order while the shot stays possible; isMoving records which objects
        // are in motion, and the flags record foul kinds, whether the cue has touched anything or
        // the opponent ball, indirect play, and whether the red still earns points.
        boolean isPossible = true;
        boolean standardFoul = false;
        boolean bevutaFoul = false;
        boolean pallinoFoul = false;
        boolean cueHit = false;
        boolean cueHitAdv = false;
        boolean isIndirect = false;
        boolean pallinoPoints = true;

        // What can be moved around the table
        boolean[] isMoving = new boolean[numberOfObjects()];

        for (int i = 0; i < numberOfObjects(); i++) {
            isMoving[i] = false;
        }

        // Cue ball is always on the table
        isMoving[player.toNumber()] = true;

        // Marker is also on the table
        isMoving[7] = true;

        // Update of each hit
        for (int i = 0; i < hits.length && isPossible; i++) {
            // Each hit must be 'from-to'; a token without '-' makes hit[1] throw.
            String[] hit = hits[i].split("-");
            String from = hit[0];
            String to = hit[1];

            // Object couldn't be moved
            if (!isMoving[numberFromObject(from)]) {
                isPossible = false;
            }

            else if (from.charAt(0) == 's') {
                isPossible = false;
            }

            else if (to.equals("M")) {
                isPossible = false;
            }

            else if (isSkittle(from) && !isSkittle(to)) {
                // A skittle or c may hit only another skittle or c.
                isPossible = false;
            }

            // Object cannot hit itself
            else if (to.equals(from)) {
                isPossible = false;
            }
            else if (from.equals("M") && to.charAt(0) != 's') {
                if (!isSkittle(to)) {
                    standardFoul = true;
                }
                else if (!isMoving[numberFromObject(to)]) {
                    standardFoul = true;
                }

                if (to.equals("R") && !isMoving[numberFromObject(to)]) {
                    pallinoPoints = false;
                }

                isMoving[numberFromObject(to)] = true;
            }
            else if (from.equals(player.toChar())) {
                // Check cue hitting red
                if (!cueHit && to.equals("R")) {
                    // This holds only for the cue's first contact; once cueHit is set, a later cue
                    // hit on the red falls through to the standard case.
                    pallinoFoul = true;

                    if (!isMoving[numberFromObject(to)]) {
                        pallinoPoints = false;
                    }

                    isMoving[numberFromObject(to)] = true;
                    cueHit = true;
                }
                // Check cue hitting skittle (with possible standard foul)
                else if (!cueHitAdv && isSkittle(to) && !isMoving[numberFromObject(to)]) {
                    // Before the cue touches the opponent ball, striking a still skittle is a
                    // standard foul, and after it the next branch makes it a bevuta foul; a cue
                    // hit on a skittle already moving matches no branch and changes nothing.
                    standardFoul = true;
                    isMoving[numberFromObject(to)] = true;
                    cueHit = true;
                }

                // Check cue hitting skittle (with bevuta foul)
                else if (cueHitAdv && isSkittle(to) && !isMoving[numberFromObject(to)]) {
                    bevutaFoul = true;
                    isMoving[numberFromObject(to)] = true;
                    cueHit = true;
                }

                // Check indirect
                else if (!cueHit && to.charAt(0) == 's') {
                    // Set only by an edge hit before any other cue contact; it doubles all object
                    // points below.
                    isIndirect = true;
                }

                // Check cue hitting opponent ball
                else if (to.equals(Player.next(player).toChar())) {
                    isMoving[numberFromObject(to)] = true;
                    cueHitAdv = true;

                    cueHit = true;
                }
                // Standard case
                else if (!isSkittle(to)) {
                    isMoving[numberFromObject(to)] = canMove(numberFromObject(to));
                    cueHit = true;
                }
            }
            else {
                // A hit between other objects only sets the target moving, if it can move.
                isMoving[numberFromObject(to)] = canMove(numberFromObject(to));
            }
        }

        // Foul if the opponent ball was never hit
        if (isPossible) {
            if (!isMoving[Player.next(player).toNumber()]) {
                standardFoul = true;
            }
        }

        if (!isPossible) {
            return new ShotResult(null, 0, false, false, false, false);
        }

        // Calculate the points
        int points = 0;
        int factor;

        if (isIndirect) {
            factor = 2;
        }
        else {
            factor = 1;
        }

        // Any foul gives the points to the opponent
        Player winner;
        // Foul points go to the opponent as well, so ShotResult's player is the one credited, not
        // the shooter.
        if (!standardFoul && !pallinoFoul && !bevutaFoul) {
            winner = player;
        }
        else {
            winner = Player.next(player);
        }

        // Check the red

        if (pallinoPoints && isMoving[2]) {
            points += factor * 6;
        }

        // Check the side skittles
        boolean skittleHit = false;
        // Each e skittle is worth 2 and each i skittle 8, times factor; the direct shot 'B-G G-R
        // R-e0' by White scores 6 + 2 = 8 for White.
        for (int i = 9; i < 9 + NB; i++) {
            if (isMoving[i]) {
                points += factor * 2;
                skittleHit = true;
            }
        }

        // Check the skittles
        for (int i = 9 + NB; i < 9 + 2 * NB; i++) {
            if (isMoving[i]) {
                points += factor * 8;
                skittleHit = true;
            }
        }

        // Check the central skittle
        if (isMoving[8]) {
            // c is worth 10, plus 5 per NB when no other skittle moved, so c alone on a direct
            // shot with NB = 4 scores 10 + 20 = 30.
            points += factor * 10;

            if (!skittleHit) {
                points += factor * 5 * NB;
            }
        }

        // Add the foul points
        if (pallinoFoul) {
            // Foul bonuses are not doubled, a pallino foul's 4 replaces the standard 2, and a
            // bevuta foul adds no bonus.
            points += 4;
        }
        else if (standardFoul) {
            points += 2;
        }

        return new ShotResult(winner, points, isPossible, standardFoul, pallinoFoul, bevutaFoul);
    }

    /**
     * Judged by the first character, so c and any name starting with e or i count as skittles.
     */
    private static boolean isSkittle(String object) {
        if (object.charAt(0) == 'i' || object.charAt(0) == 'e' || object.equals("c")) {
            return true;
        }
        else return false;
    }

    /**
     * Result of checkShot: the player credited with Points, or null and zero points when the shot
     * is impossible, plus the three foul flags that test turns into ' fallo'.
     */
    private static class ShotResult {
        public Player Player;
        public int Points;
        public boolean Possible;
        public boolean StandardFoul;
        public boolean PallinoFoul;
        public boolean BevutaFoul;

        public ShotResult(Player player, int points, boolean possible, boolean standardFoul, boolean pallinoFoul, boolean bevutaFoul) {
            this.Player = player;
            this.Points = points;
            this.Possible = possible;
            this.StandardFoul = standardFoul;
            this.PallinoFoul = pallinoFoul;
            this.BevutaFoul = bevutaFoul;
        }

        public boolean isPossible() {
            return this.Possible;
        }

        public void print() {
            if (this.Possible) {
                System.out.println("Winner: " + this.Player);
                System.out.println("Points: " + this.Points);
                // The three flags print run together in the order standard, pallino, bevuta, for
                // example 'truefalsefalse'.
                System.out.println("Fouls: " + this.StandardFoul + this.PallinoFoul + this.BevutaFoul);
            }
            else {
                System.out.println("Shot is not possible");
            }
        }
    }
}
