/*
 * Holds the five money figures that Gson reads from the "data" object of a FortuneResponse, each
 * field bound to the JSON key named in its @SerializedName annotation. The values are set only in
 * the constructor or by Gson, and are read through the getters.
 */
package fortune;

import com.google.gson.annotations.SerializedName;

/**
 * The user's money figures shown on the fortune tab: income, expense, balance, points and
 * coupons.
 */
public class FortuneData {
    @SerializedName("income")
    private double income;
    /**
     * The JSON key "expend" binds to this field, so renaming the field without keeping the
     * annotation would not change the key read.
     */
    @SerializedName("expend")
    private double expend;
    @SerializedName("balance")
    private double balance;
    @SerializedName("integral")
    private double integral;
    @SerializedName("coupon")
    private double coupon;

    public FortuneData(double income, double expend, double balance, double integral, double coupon) {
        this.income = income;
        this.expend = expend;
        this.balance = balance;
        this.integral = integral;
        this.coupon = coupon;
    }

    public double getIncome() {
        return income;
    }

    public double getExpend() {
        return expend;
    }

    public double getBalance() {
        return balance;
    }

    public double getIntegral() {
        return integral;
    }

    public double getCoupon() {
        return coupon;
    }
}
