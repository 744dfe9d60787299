/*
 * Stand-in for CMU PocketSphinx's Hypothesis (edu.cmu.pocketsphinx), whose decoder is native and
 * not served for the JVM: a recognition hypothesis, its text and score, as the app's
 * RecognitionListener receives it.
 */
package edu.cmu.pocketsphinx;

public class Hypothesis {
    private final String hypstr;
    private final int bestScore;
    private final int prob;

    public Hypothesis(String hypstr, int bestScore, int prob) {
        this.hypstr = hypstr;
        this.bestScore = bestScore;
        this.prob = prob;
    }

    public String getHypstr() {
        return hypstr;
    }
}
