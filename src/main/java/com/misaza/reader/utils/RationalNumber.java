package com.misaza.reader.utils;

public class RationalNumber {
    public final long Numerator;
    public final long Denominator;

    /**
     * Reduces by the GCD and moves the sign to the numerator, so (4, -6) becomes (-2, 3). This
     * keeps equals and hashCode consistent for equal values.
     */
    private RationalNumber(long p0, long p1) {
        long p = GCD(p0, p1);
        if (p > 1)
        {
            p0 /= p;
            p1 /= p;
        }

        // keep the sign on the numerator
        if (p1 < 0)
        {
            p0 = -p0;
            p1 = -p1;
        }
        Numerator = p0;
        Denominator = p1;
    }

    /**
     * Works on absolute values. Once one operand reaches 0, the sum is the other, so gcd(x, 0) =
     * |x|.
     */
    private long GCD(long p0, long p1)
    {
        if (p0 < 0)
            p0 = -p0;
        if (p1 < 0)
            p1 = -p1;
        while (p0 != 0 && p1 != 0)
        {
            if (p0 > p1)
                p0 %= p1;
            else
                p1 %= p0;
        }
        return p0 + p1;
    }

    public static RationalNumber create(long p0, long p1)
    {
        boolean flag = true;
        // A zero denominator makes create return null, so callers must check the result.
        if (p1 != 0)
            flag = false;
        RationalNumber rationalNumber = null;
        if(flag == false){
            rationalNumber = new RationalNumber(p0, p1);
        }
        return rationalNumber;
    }

    public boolean equals(Object obj)
    {
        boolean flag = true;
        if (this == obj)
            flag = true;
        else if (obj instanceof RationalNumber)
        {
            RationalNumber obj_1 = (RationalNumber)obj;
            flag = obj_1.Numerator == this.Numerator && obj_1.Denominator == this.Denominator;
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    public int hashCode()
    {
        return (int)(37 * Numerator + Denominator);
    }

    public float toFloat()
    {
        return 1.0F * Numerator / Denominator;
    }
}
