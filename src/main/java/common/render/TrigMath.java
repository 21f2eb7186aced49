/*
 * Integer fixed-point math with angles in quarter-degree units, so 360 degrees is 1440. Sine and
 * cosine read a half-degree table scaled by 256. The inverse functions chain atan2Fixed into
 * atanFixed into acosFixed, which rely on the Newton square root in sqrtFixed. The class also
 * holds shift helpers, a linear congruential random step and a depth quicksort.
 */
package common.render;

public final class TrigMath {

   // Sine of 0..90 degrees in half-degree steps, scaled by 256.
   private static final short[] SIN_TABLE = {0, 2, 4, 7, 9, 11, 13, 16, 18, 20, 22, 25, 27, 29, 31, 33, 36, 38, 40, 42, 44, 47, 49, 51, 53, 55, 58, 60, 62, 64, 66, 68, 71, 73, 75, 77, 79, 81, 83, 85, 88, 90, 92, 94, 96, 98, 100, 102, 104, 106, 108, 110, 112, 114, 116, 118, 120, 122, 124, 126, 128, 130, 132, 134, 136, 138, 139, 141, 143, 145, 147, 149, 150, 152, 154, 156, 158, 159, 161, 163, 165, 166, 168, 170, 171, 173, 175, 176, 178, 179, 181, 183, 184, 186, 187, 189, 190, 192, 193, 195, 196, 198, 199, 200, 202, 203, 204, 206, 207, 208, 210, 211, 212, 213, 215, 216, 217, 218, 219, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 237, 238, 239, 240, 241, 241, 242, 243, 243, 244, 245, 245, 246, 247, 247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252, 252, 253, 253, 254, 254, 254, 254, 255, 255, 255, 255, 255, 256, 256, 256, 256, 256, 256, 256, 256};


   public static final int fixedFromInt(int value) {
    return value << 4;
   }

   public static final int atan2Fixed(int y, int x) {
    int angle;
    if (y == 0) {
     if (x >= 0) {
      angle = 0;
     } else {
      angle = angleFromDegrees(180);
     }
    } else if (x == 0) {
     if (y > 0) {
      angle = angleFromDegrees(90);
     } else {
      angle = -angleFromDegrees(90);
     }
    } else {
     // y * 256 / x is the tangent scaled by 256, and the quadrant is then restored from the signs.
     // For y -5 and x 5 the ratio's magnitude is 256 and atanFixed gives 180; x > 0 with y <= 0
     // negates this to -180, which is -45 degrees.
     angle = atanFixed(Math.abs(y * 256 / x));
     if (x > 0) {
      if (y <= 0) {
       angle = -angle;
      }
     } else if (y > 0) {
      angle = angleFromDegrees(180) - angle;
     } else {
      angle -= angleFromDegrees(180);
     }
    }
    return angle;
   }

   public static final int mulDiv(int value, int factor, int divisor) {
    // Multiplying in long keeps the intermediate product from overflowing; a zero divisor throws
    // ArithmeticException.
    return (int) ((long) value * factor / divisor);
   }

   public static final int nextRandom(IntValue r) {
    // The state is updated in place with int wraparound, and the returned bits 16 to 30 range from
    // 0 to 32767.
    r.value *= 1103515245;
    r.value += 12345;
    return r.value >> 16 & 0x7FFF;
   }

   public static void quickSort(int lo, int hi, Depth[] items) {
    if (hi > lo) {
     // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows. Bounds are
     // inclusive, and items end up ordered from further (smaller depth) to nearer.
     Depth pivot = items[lo + hi >>> 1];
     int right = hi;
     int left = lo;
     while (left <= right) {
      while (left < hi && items[left].isFurtherThan(pivot)) {
       left++;
      }
      while (right > lo && items[right].isNearerThan(pivot)) {
       right--;
      }
      if (left <= right) {
       Depth tmp = items[left];
       items[left] = items[right];
       items[right] = tmp;
       left++;
       right--;
      }
     }
     if (lo < right) {
      quickSort(lo, right, items);
     }
     if (left < hi) {
      quickSort(left, hi, items);
     }
    }
   }

   public static final void nextRandomState(IntPoint state) {
    // Same step as nextRandom, but the state lives in y and the output goes to x.
    state.y *= 1103515245;
    state.y += 12345;
    state.x = state.y >> 16 & 0x7FFF;
   }

   public static final int toIntShifted(int value) {
    return value >> 4;
   }

   public static final int shiftRight12(int value) {
    return value >> 12;
   }

   public static final int fixedToInt(int value) {
    return value >> 4;
   }

   public static final int intToFixed(int value) {
    return value << 4;
   }

   public static final int toFixed8(int value) {
    return value << 8;
   }

   public static final int angleFromDegrees(int value) {
    return value << 2;
   }

   public static final int passThrough(int value) {
    return value;
   }

   public static final int fromIntShifted(int value) {
    return value << 4;
   }

   /**
    * Magnitude as a fixed value: the sign is dropped and the result shifted left by 4.
    */
   public static final int absFixed(int value) {
    return Math.abs(value) << 4;
   }

   public static final int identityValue(int value) {
    return value;
   }

   public static final int sqrtFixed(int value) {
    long wide = value;
    // Newton iteration toward sqrt(value * 256), so a value scaled by 256 yields its root in the
    // same scale: 512 settles at 362. Negative input returns 0, and a guess that reaches 0 returns
    // 0 before any division by it.
    long guess = wide + 256L >> 1;
    if (value >= 0) {
     for (int iter = 16; iter > 0; iter--) {
      if (guess == 0L) {
       return 0;
      }
      guess = guess + wide * 256L / guess >> 1;
     }
     return (int) guess;
    } else {
     return 0;
    }
   }

   public static final int sqrtFixedHigh(int value) {
    long wide = value;
    // Same iteration, but toward sqrt(value * 1024).
    long guess = wide + 1024L >> 1;
    if (value >= 0) {
     for (int iter = 16; iter > 0; iter--) {
      if (guess == 0L) {
       return 0;
      }
      guess = guess + wide * 1024L / guess >> 1;
     }
     return (int) guess;
    } else {
     return 0;
    }
   }

   public static final int intSqrt(int value) {
    long wide = value;
    // Sixteen Newton steps toward the plain integer root of value.
    long guess = 1L + wide >> 1;
    int result;
    for (int iter = 16; iter > 0; iter--) {
     if (guess == 0L) {
      result = 0;
      return result;
     }
     guess = guess + wide / guess >> 1;
    }
    result = (int) guess;
    return result;
   }

   public static final int sinFixed(int angle) {
    int negate = 0;
    if (angle < 0) {
     negate = 1;
     angle = -angle;
    }
    // The sign is pulled out first, then the angle is folded into 0 to 90 degrees, flipping the
    // sign for the lower half-circle. The table index is reduced / 2 because entries are half a
    // degree apart, so sinFixed(-360) folds to index 180 and returns -256.
    int reduced = angle % angleFromDegrees(360);
    if (reduced > angleFromDegrees(270)) {
     negate ^= 1;
     reduced = angleFromDegrees(360) - reduced;
    } else if (reduced > angleFromDegrees(180)) {
     negate ^= 1;
     reduced -= angleFromDegrees(180);
    } else if (reduced > angleFromDegrees(90)) {
     reduced = angleFromDegrees(180) - reduced;
    }
    return negate != 0 ? -(int) SIN_TABLE[reduced >> 1] : (int) SIN_TABLE[reduced >> 1];
   }

   public static final int cosFixed(int angle) {
    // Cosine is the sine shifted by 90 degrees, which is 360 units.
    return sinFixed(angleFromDegrees(90) + angle);
   }

   public static final int acosFixed(int value) {
    int negate = 0;
    if (value < 0) {
     negate = 1;
     value = -value;
    }
    // value is scaled by 256, so 256 means 1, and root is sqrt(1 - value) in the same scale.
    int root = sqrtFixed(256 - value);
    // Polynomial approximation of acos, scaled by 256.
    int poly = value * ((-4 * value / 256 + 19) * value / 256 - 54) / 256 + 402;
    // Subtracting from 90 degrees means an input of 0 returns 0, while 256 returns 360 because
    // sqrtFixed(0) comes out as 0.
    int result = angleFromDegrees(90) - poly * root * angleFromDegrees(180) / 205824;
    return negate != 0 ? -result : result;
   }

   public static final int atanFixed(int value) {
    // (value >> 4) squared is value squared over 256, so base + 256 is 1 + tan squared in the 256
    // scale. For an input of 256, root is 362, acosFixed receives 181 and returns 180, which is 45
    // degrees.
    int base = (value >> 4) * (value >> 4);
    int root = sqrtFixed(base + 256);
    if (root == 0) {
     return angleFromDegrees(90);
    } else {
     return acosFixed(value * 256 / root);
    }
   }
}
