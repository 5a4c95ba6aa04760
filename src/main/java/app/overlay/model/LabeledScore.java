/*
 * Holds a label, an optional score given as a fraction and a free-form tag, and prints the label
 * and score as display text.
 */
package app.overlay.model;

public class LabeledScore {
    public final String label;
    public final Float score;
    public Object tag;

    /**
     * Without a score, -1 is stored, which toString prints as (-100.0%).
     */
    public LabeledScore(String label) {
        this.label = label;
        this.score = -1.0f;
        this.tag = null;
    }

    public LabeledScore(String label, Float score) {
        this.label = label;
        this.score = score;
        this.tag = null;
    }


    @Override
    public String toString() {
        String value = "";
        if (label != null) {
            value += label+ " ";
        }

        if (score != null) {
            // For example, label cat with score 0.875 prints as cat (87.5%); the number is
            // formatted in the default locale.
            value += String.format("(%.1f%%) ", score * 100.0f);
        }
        return value.trim();
    }
}
