/*
 * Holds a fraction that is always reduced to lowest terms and has a positive denominator, so equal
 * values share one representation. Because of this, equals and hashCode can compare fields
 * directly. Instances come only from create, which rejects a zero denominator.
 */
package com.misaza.reader.utils;

public class RationalNumber {
    public final long Numerator;
    public final long Denominator;

    /**
     * For example, (4, -6) has gcd 2 and becomes 2/-3, and the sign move then gives -2/3. A zero
     * numerator has gcd equal to the denominator's magnitude, so it always ends as 0/1.
     */
    private RationalNumber(long numerator, long denominator) {
        long gcd = GCD(numerator, denominator);
        if (gcd > 1)
        {
            numerator /= gcd;
            denominator /= gcd;
        }

        // keep the sign on the numerator
        if (denominator < 0)
        {
            numerator = -numerator;
            denominator = -denominator;
        }
        Numerator = numerator;
        Denominator = denominator;
    }

    /**
     * Euclid's algorithm by repeated remainder on the magnitudes. For example, 4 and 6 give b = 2,
     * then a = 0, so it returns 2. When one input is 0, it returns the other's magnitude.
     */
    private long GCD(long a, long b)
    {
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;
        while (a != 0 && b != 0)
        {
            if (a > b)
                a %= b;
            else
                b %= a;
        }
        return a + b;
    }

    /**
     * Returns null for a zero denominator, so callers must check for null.
     */
    public static RationalNumber create(long numerator, long denominator)
    {
        boolean zeroDenominator = true;
        if (denominator != 0)
            zeroDenominator = false;
        RationalNumber rationalNumber = null;
        if(zeroDenominator == false){
            rationalNumber = new RationalNumber(numerator, denominator);
        }
        return rationalNumber;
    }

    public boolean equals(Object obj)
    {
        boolean equal = true;
        if (this == obj)
            equal = true;
        else if (obj instanceof RationalNumber)
        {
            RationalNumber other = (RationalNumber)obj;
            equal = other.Numerator == this.Numerator && other.Denominator == this.Denominator;
        }
        else
        {
            equal = false;
        }
        return equal;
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
