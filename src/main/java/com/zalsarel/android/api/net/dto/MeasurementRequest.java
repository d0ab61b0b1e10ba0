/*
 * Holds one scale measurement to be saved: the scale's MAC address, who it belongs to (an external
 * user id or a guest), the weight and impedance readings with the scale mode and an impedance
 * flag, and optional antenatal data as a date plus results keyed by data point type. Callers fill
 * it through setters after the empty constructor; nothing here is validated or derived.
 */
package com.zalsarel.android.api.net.dto;

import com.zalsarel.lib.core.BleScannerJB;

import java.util.Map;

/**
 * This class is a data transfer object used to save a valid measurement.
 */
public class MeasurementRequest extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String scaleMac;
    private String externalUserId;
    private DTOGuestInfo guest;

    private Long antenatalDate;

    /**
     * The setter keeps the caller's map reference itself, so later changes the caller makes to
     * that map show up in this request.
     */
    private Map<DataPoint.DataPointType, Double> antenatalResults;
    // Saved Measurement
    private Double weight, impedance;
    private BleScannerJB.ScaleMode scaleMode;
    private Boolean scaleImpFlag;

    public MeasurementRequest() {
    }

    public String getScaleMac() {
        return scaleMac;
    }

    public DTOGuestInfo getGuest() {
        return guest;
    }

    /**
     * Returns null when no weight was set. Weight and impedance are boxed, so unboxing an unset
     * value throws NullPointerException.
     */
    public Double getWeight() {
        return weight;
    }

    public Double getImpedance() {
        return impedance;
    }

    public BleScannerJB.ScaleMode getScaleMode() {
        return scaleMode;
    }

    /**
     * Returns the same field as getScaleImpFlag below; both give null when the flag was never set.
     */
    public Boolean isScaleImpFlag() {
        return scaleImpFlag;
    }

    public void setScaleMac(String scaleMac) {
        this.scaleMac = scaleMac;
    }

    public void setGuest(DTOGuestInfo guest) {
        this.guest = guest;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setImpedance(Double impedance) {
        this.impedance = impedance;
    }

    public void setScaleMode(BleScannerJB.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleImpFlag(Boolean scaleImpFlag) {
        this.scaleImpFlag = scaleImpFlag;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }

    public Long getAntenatalDate() {
        return antenatalDate;
    }

    public void setAntenatalDate(Long antenatalDate) {
        this.antenatalDate = antenatalDate;
    }

    public Map<DataPoint.DataPointType, Double> getAntenatalResults() {
        return antenatalResults;
    }

    public void setAntenatalResults(Map<DataPoint.DataPointType, Double> antenatalResults) {
        this.antenatalResults = antenatalResults;
    }

    public Boolean getScaleImpFlag() {
        return scaleImpFlag;
    }

    @Override
    public String toString() {
        return "MeasurementRequest [scaleMac=" + scaleMac + ", externalUserId=" + externalUserId + ", guest=" + guest + ", antenatalDate=" + antenatalDate + ", antenatalResults="
                + antenatalResults + ", weight=" + weight + ", impedance=" + impedance + ", scaleMode=" + scaleMode + ", scaleImpFlag=" + scaleImpFlag + "]";
    }

}
