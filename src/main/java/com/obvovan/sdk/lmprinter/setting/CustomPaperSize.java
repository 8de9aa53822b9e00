package com.obvovan.sdk.lmprinter.setting;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class represents a custom paper size.<br>
 * Sets the corresponding properties according to the type of paper used.<br>
 */
public class CustomPaperSize implements Serializable {

    /**
     * Sets the type of paper.
     */
    public enum PaperKind{
        /**
         * Each kind uses its own set of fields, as the factories show: Roll keeps width and
         * margins; DieCut adds length and gap; MarkRoll adds length, mark offset and mark length;
         * ByFile takes its values from the file path and zeroes the rest.
         */
        Roll,
        DieCut,
        MarkRoll,
        ByFile
    }

    /**
     * Sets the unit of measure for specifying length.
     */
    public enum Unit{
        Inch,
        Mm
    }

    /**
     * Represents margins.
     */
    static public class Margins implements Serializable{
        /**
         * Sets the value for the top margin.
         */
        public float top;
        /**
         * Sets the value for the left margin.
         */
        public float left;
        /**
         * Sets the value for the bottom margin.
         */
        public float bottom;
        /**
         * Sets the value for the right margin.
         */
        public float right;

        /**
         * Creates an instance of this class.
         * @param top           Sets the value for the top margin.
         * @param left          Sets the value for the left margin.
         * @param bottom        Sets the value for the bottom margin.
         * @param right         Sets the value for the right margin.
         */
        public Margins(float top, float left, float bottom, float right) {
            // Values are stored as given, in the unit of the owning paper size; nothing is
            // range-checked.
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        /**
         * Returns a boolean value indicating whether this {@link Object} is equal to the specified {@link Object}.<br>
         * Returns {@code true} if the specified {@link Object} is the same as this {@link Margins}.<br>
         * Returns {@code false} otherwise.<br>
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Margins margins = (Margins) o;
            // Float.compare rather than == so that NaN equals NaN and 0.0f differs from -0.0f,
            // matching the boxed Float values that hashCode uses.
            return Float.compare(margins.top, top) == 0 && Float.compare(margins.left, left) == 0 && Float.compare(margins.bottom, bottom) == 0 && Float.compare(margins.right, right) == 0;
        }

        /**
         * Returns a hash code value for the object.
         */
        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares; keep both lists in step.
            return Objects.hash(top, left, bottom, right);
        }
    }

    /**
     * Gets the gap length between labels.
     */
    public float getGapLength() {
        return gapLength;
    }

    /**
     * Gets the length of the target paper.The value is set in the unit specified by {@link #getUnit()}.
     */
    public float getLength() {
        return length;
    }

    /**
     * Gets the margins value.
     */
    public Margins getMargins() {
        // Returns the stored Margins itself, whose fields are public and mutable; changing them
        // changes this paper size and its hash code, so don't alter one used as a map key.
        return margins;
    }

    /**
     * Gets the length of the mark.
     */
    public float getMarkLength() {
        return markLength;
    }

    /**
     * Gets the value of the vertical offset of the mark.
     */
    public float getMarkVerticalOffset() {
        return markVerticalOffset;
    }

    /**
     * Gets the absolute path to the file containing the {@link #newFile file} location.
     */
    public String getPaperBinFilePath() {
        // An empty string for every kind except ByFile, whose path is stored unchecked.
        return paperBinFilePath;
    }

    /**
     * Gets the type of paper used.See {@link PaperKind} for details.
     */
    public PaperKind getPaperKind() {
        return paperKind;
    }

    /** Gets the unit of measurement to be used.See {@link Unit} for details.
     *
     */
    public Unit getUnit() {
        return unit;
    }

    /** Gets the width of the target paper.
     *  The value is set in the unit specified by {@link #getUnit()}.
     */
    public float getWidth() {
        return width;
    }

    /** Returns a boolean value indicating whether this {@link Object} is equal to the specified {@link Object}.
     * Returns {@code true} if the specified {@link Object} is the same as this {@link CustomPaperSize}.
     * Returns {@code false} otherwise.
     *
     * @param o the object to compare this {@code CustomPaperSize} against
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomPaperSize that = (CustomPaperSize) o;
        // Compares all ten fields; energyRank goes through Objects.equals, so a size built without
        // a rank (null) never equals one built with a rank, even rank 0.
        return Float.compare(that.width, width) == 0 && Float.compare(that.length, length) == 0 && Float.compare(that.gapLength, gapLength) == 0 && Float.compare(that.markVerticalOffset, markVerticalOffset) == 0 && Float.compare(that.markLength, markLength) == 0 && paperKind == that.paperKind && Objects.equals(paperBinFilePath, that.paperBinFilePath) && Objects.equals(margins, that.margins) && unit == that.unit && Objects.equals(energyRank, that.energyRank);
    }

    /**
     * Gets the value of the energy intensity, or {@code null} if none was set.
     */
    public @Nullable Integer getEnergyRank() {
        return energyRank;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // Must hash exactly the fields that equals compares.
        return Objects.hash(paperKind, paperBinFilePath, width, length, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * Creates a {@link CustomPaperSize} by using die-cut paper.
     * @param width             Value of the width of the target paper
     * @param length            Sets the length of the target paper
     * @param margins           Sets the margins value
     * @param gapLength         Sets the gap length between labels.
     * @param unit              Sets the length unit.
     * @param energyRank        Sets the value of the energy intensity.
     */
    static public CustomPaperSize newDieCutPaperSize(float width, float length, Margins margins, float gapLength, Unit unit, int energyRank){
        // Mark offset and mark length are fixed at 0 for die-cut paper, so equality depends only
        // on the given values.
        return new CustomPaperSize(PaperKind.DieCut,"", width, length, margins, gapLength, 0,0,unit,energyRank);
    }

    /**
     * Creates {@link CustomPaperSize} by using files.
     * @param paperBinFilePath      The file containing information about paper
     */
    static public CustomPaperSize newFile(String paperBinFilePath){
        // Every dimension is 0, the margins are all 0, the unit is Mm and there is no energy rank,
        // so two ByFile sizes are equal exactly when their paths are equal.
        return new CustomPaperSize(PaperKind.ByFile, paperBinFilePath, 0, 0, new Margins(0,0,0,0), 0, 0,0,Unit.Mm,null);
    }

    /**
     * Creates a {@link CustomPaperSize} by using a roll paper with a mark.
     * @param width                 Sets the width of paper.
     * @param length                Sets the length of the target paper.
     * @param margins               Sets the margins.
     * @param markVerticalOffset    Sets the mark offset.
     * @param markLength            Sets the mark length.
     * @param unit                  Sets the length unit.
     * @param energyRank            Sets the energy strength value.
     */
    static public CustomPaperSize newMarkRollPaperSize(float width, float length, Margins margins, float markVerticalOffset, float markLength, Unit unit, int energyRank){
        // Gap length is fixed at 0 for mark roll paper.
        return new CustomPaperSize(PaperKind.MarkRoll, "", width, length, margins,0 , markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * Creates a {@link CustomPaperSize} by using roll paper.
     * @param width                 Sets the paper width.
     * @param margins               Sets the margins.
     * @param unit                  Sets the length unit.
     * @param energyRank            Set the value of the energy intensity.
     */
    static public CustomPaperSize newRollPaperSize(float width, Margins margins, Unit unit, int energyRank){
        // Length, gap and mark values are all 0; only width, margins, unit and rank vary.
        return new CustomPaperSize(PaperKind.Roll, "", width, 0, margins, 0,0,0,unit, energyRank);
    }

    /**
     * Creates a {@link CustomPaperSize} by using die-cut paper without an energy intensity.
     * @param width             Value of the width of the target paper
     * @param length            Sets the length of the target paper
     * @param margins           Sets the margins value
     * @param gapLength         Sets the gap length between labels.
     * @param unit              Sets the length unit.
     */
    static public CustomPaperSize newDieCutPaperSize(float width, float length, Margins margins, float gapLength, Unit unit){
        // Same as the overload above but with energyRank null, which getEnergyRank reports as none
        // set.
        return new CustomPaperSize(PaperKind.DieCut,"", width, length, margins, gapLength, 0,0,unit,null);
    }

    /**
     * Creates a {@link CustomPaperSize} by using a roll paper with a mark, without an energy intensity.
     * @param width                 Sets the width of paper.
     * @param length                Sets the length of the target paper.
     * @param margins               Sets the margins.
     * @param markVerticalOffset    Sets the mark offset.
     * @param markLength            Sets the mark length.
     * @param unit                  Sets the length unit.
     */
    static public CustomPaperSize newMarkRollPaperSize(float width, float length, Margins margins, float markVerticalOffset, float markLength, Unit unit){
        return new CustomPaperSize(PaperKind.MarkRoll, "", width, length, margins,0 , markVerticalOffset, markLength, unit, null);
    }

    /**
     * Creates a {@link CustomPaperSize} by using roll paper, without an energy intensity.
     * @param width                 Sets the paper width.
     * @param margins               Sets the margins.
     * @param unit                  Sets the length unit.
     */
    static public CustomPaperSize newRollPaperSize(float width, Margins margins, Unit unit){
        return new CustomPaperSize(PaperKind.Roll, "", width, 0, margins, 0,0,0,unit, null);
    }

    /**
     * Sets the type of paper used. Set one of the following values:
     * <ul>
     *   <li>{@link PaperKind}{@code .Roll}</li>
     *   <li>{@link PaperKind}{@code .DieCut}</li>
     *   <li>{@link PaperKind}{@code .MarkRoll}</li>
     *   <li>{@link PaperKind}{@code .ByFile}</li>
     * </ul>
     */
    private PaperKind paperKind;

    /**
     * Sets the absolute path to the file.<br>
     */
    private String paperBinFilePath;

    /**
     * Sets the width of the media to be used.
     */
    private float width;

    /**
     * Set the length of the media to be used.
     */
    private float length;

    /**
     * Sets the margins in four rectangular directions around the XY coordinate origin.
     */
    private Margins margins;

    /**
     * Sets the gap length between labels. Set the type of die-cut label by setting it to paperKind.
     */
    private float gapLength;

    /**
     * Sets the vertical offset of the mark.
     */
    private float markVerticalOffset;

    /**
     * Sets the mark length between labels. Set the type of mark role label by setting it to paperKind.
     */
    private float markLength;

    /**
     * Sets the unit of length of the media being used. Please set either "Unit.Inch" or "Unit.Mm".
     */
    private Unit unit;

    /**
     * Specifies the energy intensity to be given to the print data.
     */
    private @Nullable Integer energyRank;

    /**
     * Private so that instances come only from the factories, which zero the fields a kind doesn't
     * use. Nothing is validated: negative sizes, null margins or a null unit pass through. Width,
     * length, gap, mark offset and mark length are all positional floats, so swapped arguments
     * still compile. Margins must stay Serializable because it is stored here.
     */
    private CustomPaperSize(PaperKind paperKind, String paperBinFilePath, float width, float length, Margins margins, float gapLength, float markVerticalOffset, float markLength, Unit unit, @Nullable Integer energyRank) {
        this.paperKind = paperKind;
        this.paperBinFilePath = paperBinFilePath;
        this.width = width;
        this.length = length;
        this.margins = margins;
        this.gapLength = gapLength;
        this.markVerticalOffset = markVerticalOffset;
        this.markLength = markLength;
        this.unit = unit;
        this.energyRank = energyRank;
    }

}
