/*
 * Describes the allowed range and shape of a number typed in InputAdapter: fixed min and max, or
 * bounds derived from the current full scale or division, plus sign, decimal places and their
 * format. Each constructor sets one combination of flags. InputAdapter.setDigits checks them in a
 * fixed order, so a flag a constructor leaves false or null makes it fall through to the next
 * case.
 */
package com.telvitix.weasyconfig.data.bean;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DigitsSetting implements Serializable {

    private boolean isFullScale;

    private boolean hasDecimalPoint;
    private boolean isSystemDecimalRelated;
    private DecimalFormat decimalFormat;

    private Boolean isMinRelatedScale;
    private Boolean isMaxRelatedScale;
    private Float minScaleFactor;
    private Float maxScaleFactor;
    private Integer maxValue;
    private Integer minValue;

    /**
     * Stored here, but InputAdapter.setDigits derives its own cell count from max instead of
     * reading it.
     */
    private Integer digits;
    private boolean isSigned;

    /**
     * Fixed unsigned integer range with every flag off.
     */
    public DigitsSetting(int minValue, int maxValue) {
        setMaxValue(maxValue);
        setMinValue(minValue);
        setSigned(false);
        setMinRelatedScale(false);
        setMaxRelatedScale(false);
        setSystemDecimalRelated(false);
        setHasDecimalPoint(false);
        setFullScale(false);
    }

    /**
     * Fixed range whose decimal places follow App.getCurDecimalFormat when isSystemDecimalRelated
     * is true. hasDecimalPoint stays false because setDigits checks the system flag first.
     */
    public DigitsSetting(int minValue, int maxValue,boolean isSystemDecimalRelated, boolean isSigned) {
        setMaxValue(maxValue);
        setMinValue(minValue);
        setSigned(isSigned);
        setMinRelatedScale(false);
        setMaxRelatedScale(false);
        setSystemDecimalRelated(isSystemDecimalRelated);
        setHasDecimalPoint(false);
        setFullScale(false);
    }

    /**
     * When isFullScale is true, max comes from the current division times the full-scale factor,
     * which is why maxValue is left null.
     */
    public DigitsSetting(int minValue, boolean  isFullScale) {
        setFullScale(isFullScale);
        setMinValue(minValue);
        setSigned(false);
        setMinRelatedScale(false);
        setMaxRelatedScale(false);
        setSystemDecimalRelated(false);
        setHasDecimalPoint(false);

    }

    /**
     * Fixed range with its own decimal format. min and max are in scaled units, e.g. 0 to 9999
     * with two fraction digits covers 0.00 to 99.99.
     */
    public DigitsSetting(Integer minValue, Integer maxValue, DecimalFormat decimalFormat) {
        setMaxValue(maxValue);
        setMinValue(minValue);
        setSigned(false);
        setMinRelatedScale(false);
        setMaxRelatedScale(false);
        setSystemDecimalRelated(false);
        setHasDecimalPoint(true);
        setDecimalFormat(decimalFormat);
        setFullScale(false);
    }

    /**
     * When isRelatedScale is true, max is the current full scale times factor. isMinRelatedScale
     * is left null, so min comes from minValue.
     */
    public DigitsSetting(Integer minValue, boolean isRelatedScale,float factor,boolean isSystemDecimalRelated) {
        setMinValue(minValue);
        setMaxRelatedScale(isRelatedScale);
        setMaxScaleFactor(factor);
        setSigned(false);
        setSystemDecimalRelated(isSystemDecimalRelated);
        setFullScale(false);
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }


    public Integer getDigits() {
        return digits;
    }

    public void setDigits(Integer digits) {
        this.digits = digits;
    }

    public Boolean getSigned() {
        return isSigned;
    }

    public void setSigned(Boolean signed) {
        isSigned = signed;
    }


    public Boolean getMaxRelatedScale() {
        return isMaxRelatedScale;
    }

    public void setMaxRelatedScale(Boolean maxRelatedScale) {
        isMaxRelatedScale = maxRelatedScale;
    }

    public Boolean getMinRelatedScale() {
        return isMinRelatedScale;
    }

    public void setMinRelatedScale(Boolean minRelatedScale) {
        isMinRelatedScale = minRelatedScale;
    }

    public Float getMaxScaleFactor() {
        return maxScaleFactor;
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    public Float getMinScaleFactor() {
        return minScaleFactor;
    }

    public void setMinScaleFactor(float minScaleFactor) {
        this.minScaleFactor = minScaleFactor;
    }

    public boolean isSystemDecimalRelated() {
        return isSystemDecimalRelated;
    }

    public void setSystemDecimalRelated(boolean systemDecimalRelated) {
        isSystemDecimalRelated = systemDecimalRelated;
    }


    public boolean isHasDecimalPoint() {
        return hasDecimalPoint;
    }

    public void setHasDecimalPoint(boolean hasDecimalPoint) {
        this.hasDecimalPoint = hasDecimalPoint;
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    /**
     * Boxes a primitive, so unlike the scale-related getters it never returns null.
     */
    public Boolean isFullScale() {
        return isFullScale;
    }

    public void setFullScale(boolean fullScale) {
        isFullScale = fullScale;
    }
}
