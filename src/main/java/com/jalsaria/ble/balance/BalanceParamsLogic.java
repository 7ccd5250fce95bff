/*
 * Grades one body-composition reading at a time into a BalanceResult that pairs an integer level
 * with a display label. Each compare method parses one or two numeric strings from a
 * BalanceMeasureEntity and may scale them by weight. It then picks a band table by gender (1 or 2)
 * and by age, height or weight, and sets level from the first band that contains the value. A
 * switch then maps that level to a label. Level -2 is the default when no band covers the input,
 * except in compareAge, which starts at 0. The methods share no state and may be called in any
 * order.
 */
package com.jalsaria.ble.balance;

public class BalanceParamsLogic {
    /**
     * These are the gender codes callers must pass; any other value skips every band table.
     */
    private static final int BOY = 1;
    private static final int GIRL = 2;

    /**
     * Both ends are inclusive, so a value equal to a bound matches it. The chained band checks
     * rely on this for boundary ages such as 18 or 39.
     */
    private static boolean compareMaxMin(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /**
     * This overload is chosen whenever the tested value is a double, and int literal bounds widen
     * to double. A NaN value fails both comparisons and returns false.
     */
    private static boolean compareMaxMin(double value, double min, double max) {
        if (value >= min && value <= max) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 脂肪等级
     */
    static BalanceResult compareFat(BalanceMeasureEntity measureEntity, int gender, int age) {
        // Fat is parsed from text, so a null or non-numeric string makes parseDouble throw. For
        // example, gender 1, age 30 and fat "15.0" falls in 10.1..21 and yields level 0. A gender
        // other than 1 or 2, an age under 18, or a fat value outside every listed band leaves
        // level at -2.
        double fat = Double.parseDouble(measureEntity.getFat());//脂肪
        String label = "";//结果
        // -2 means no band matched; -1, 0 and 1 are the low, standard and high bands.
        int level = -2;//标准结果

        if (BOY == gender) {
            //男
            if (compareMaxMin(age, 18, 39)) {
                //year == 18-39岁
                if (compareMaxMin(fat, 5, 10)) {
                    level = -1;
                } else if (compareMaxMin(fat, 10.1, 21)) {
                    level = 0;
                } else if (compareMaxMin(fat, 21.1, 45)) {
                    level = 1;
                }

            } else if (compareMaxMin(age, 40, 59)) {
                //year == 40-59岁
                if (compareMaxMin(fat, 5, 11)) {
                    level = -1;
                } else if (compareMaxMin(fat, 11.1, 22)) {
                    level = 0;
                } else if (compareMaxMin(fat, 22.1, 45)) {
                    level = 1;
                }
            } else if (age >= 60) {
                //year >= 60岁
                if (compareMaxMin(fat, 5, 13)) {
                    level = -1;
                } else if (compareMaxMin(fat, 13.1, 24)) {
                    level = 0;
                } else if (compareMaxMin(fat, 24.1, 45)) {
                    level = 1;
                }
            }

        } else if (GIRL == gender) {
            //女
            if (compareMaxMin(age, 18, 39)) {
                //18-39
                if (compareMaxMin(fat, 5, 20)) {
                    level = -1;
                } else if (compareMaxMin(fat, 20.1, 34)) {
                    level = 0;
                } else if (compareMaxMin(fat, 34.1, 45)) {
                    level = 1;
                }
            } else if (compareMaxMin(age, 40, 59)) {
                if (compareMaxMin(fat, 5, 21)) {
                    level = -1;
                } else if (compareMaxMin(fat, 21.1, 35)) {
                    level = 0;
                } else if (compareMaxMin(fat, 35.1, 45)) {
                    level = 1;
                }
            } else if (age >= 60) {
                if (compareMaxMin(fat, 5, 22)) {
                    level = -1;
                } else if (compareMaxMin(fat, 22.1, 36)) {
                    level = 0;
                } else if (compareMaxMin(fat, 36.1, 45)) {
                    level = 1;
                }
            }
        }
        // Every level this method can produce, from -2 to 1, has a case, so label is never left
        // empty.
        switch (level) {
            case 1:
                label = "偏胖";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏瘦";
                break;
            case -2:
                label = "参考";
                break;
        }
        // compareFat and compareBMI write the fields directly, which works because BalanceResult
        // is nested in this class. The later methods use the setters to the same effect.
        BalanceResult result = new BalanceResult();
        result.level = level;
        result.label = label;
        return result;
    }

    /**
     * BMI等级
     */
    public static BalanceResult compareBMI(BalanceMeasureEntity measureEntity, int gender) {
        // The gender argument is not read; the BMI bands are the same for both.
        double standard_bmi = Double.parseDouble(measureEntity.getBmi());
        String label = "";//结果
        int level = -2;//标准结果
        // For example, BMI 22.0 lies in 18.5..24.9 and gives level 0, and 27 gives level 1.
        // Negative values, or values outside the listed bands, keep -2.
        if (compareMaxMin(standard_bmi, 0, 18.4)) {
            level = -1;
        } else if (compareMaxMin(standard_bmi, 18.5, 24.9)) {
            level = 0;
        } else if (standard_bmi >= 25) {
            level = 1;
        }


        switch (level) {
            case 1:
                label = "偏高";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
            // Here -2 gets its own label, separate from the standard label of level 0.
            case -2:
                label = "正常";
                break;


        }
        BalanceResult result = new BalanceResult();
        result.level = level;
        result.label = label;
        return result;
    }


    /**
     * 用户体征-水分
     */
    public static BalanceResult compareWater(BalanceMeasureEntity measureEntity, int gender) {
        // Water is compared as given, against four bands per gender up to 100. For example, gender
        // 2 with water 52 falls in 50..54.9 and gives level 0.
        double standard_water = Double.parseDouble(measureEntity.getWater());
        String label = "";
        int level = -2;//标准结果
        if (gender == BOY) {
            //男
            if (compareMaxMin(standard_water, 0, 54.9)) {
                level = -1;
            } else if (compareMaxMin(standard_water, 55, 59.9)) {
                level = 0;
            } else if (compareMaxMin(standard_water, 60, 69.4)) {
                level = 1;
            } else if (compareMaxMin(standard_water, 69.5, 100)) {
                level = 2;
            }
        } else if (gender == GIRL) {
            //女
            if (compareMaxMin(standard_water, 0, 49.9)) {
                level = -1;
            } else if (compareMaxMin(standard_water, 50, 54.9)) {
                level = 0;
            } else if (compareMaxMin(standard_water, 55, 69.4)) {
                level = 1;
            } else if (compareMaxMin(standard_water, 69.5, 100)) {
                level = 2;
            }
        }
        // Levels -2, 0 and 1 all map to the same label here; only -1 and 2 get different ones.
        switch (level) {
            case 1:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
            case 0:
                label = "标准";
                break;
            case 2:
                label = "偏高";
                break;
            case -2:
                label = "标准";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-水分
     */
    public static BalanceResult compareWaterNew(BalanceMeasureEntity measureEntity, int gender) {
        // This is the three-band version of compareWater. The standard band is wider (55..65 for
        // gender 1, 45..60 for gender 2), and anything above it is level 1, never 2. For example,
        // gender 1 with water 66 falls in 65.1..100 and gives level 1.
        double standard_water = Double.parseDouble(measureEntity.getWater());
        String label = "";
        int level = -2;//标准结果
        if (gender == BOY) {
            //男
            if (compareMaxMin(standard_water, 0, 54.9)) {
                level = -1;
            } else if (compareMaxMin(standard_water, 55, 65)) {
                level = 0;
            } else if (compareMaxMin(standard_water, 65.1, 100)) {
                level = 1;
            }
        } else if (gender == GIRL) {
            //女
            if (compareMaxMin(standard_water, 0, 44.9)) {
                level = -1;
            } else if (compareMaxMin(standard_water, 45, 60)) {
                level = 0;
            } else if (compareMaxMin(standard_water, 60.1, 100)) {
                level = 1;
            }
        }

        // -2 shares the standard label with level 0.
        switch (level) {
            case 1:
                label = "偏高";
                break;
            case -1:
                label = "偏低";
                break;
            case 0:
                label = "标准";
                break;
            case -2:
                label = "标准";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-身体年龄
     */
    public static BalanceResult compareAge(BalanceMeasureEntity measureEntity, int year) {
        // Integer.valueOf throws NumberFormatException for a non-integer string such as "30.5".
        // The entity's age is compared with the year argument: with entity age 30, a year of 35
        // gives -1, a year of 25 gives 1, and equal values give 0.
        int standard_age = Integer.valueOf(measureEntity.getAge());
        String label = "";
        // Level starts at 0 rather than -2, so a year under 18, or equal ages, reports the
        // standard label.
        int level = 0;//标准结果
        if (year >= 18) {
            if (standard_age < year) {
                level = -1;
            } else if (standard_age > year) {
                level = 1;
            }
        }
        switch (level) {
            case 1:
                label = "偏高";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-骨量
     */
    public static BalanceResult compareBone(BalanceMeasureEntity measureEntity, int gender) {
        // Bone is treated as a percentage of weight and turned into a mass by multiplying by
        // weight and 0.01. For example, bone 4.5 with weight 70 gives 3.15. For gender 1 the
        // 60..75 weight table then applies, and 3.15 > 2.91 gives level 1.
        double standard_bone = Double.parseDouble(measureEntity.getBone());
        double standard_weight = Double.parseDouble(measureEntity.getWeight());
        standard_bone = standard_bone * standard_weight * 0.01;
        int level = -2;//标准结果
        String label = "";
        // Each weight band has a narrow standard window around one reference mass: 2.5, 2.9 and
        // 3.2 for gender 1, and 1.8, 2.2 and 2.5 for gender 2. Values at or under the lower cutoff
        // are -1, and values above the upper cutoff are 1.
        if (gender == BOY) {
            //男
            if (standard_weight < 60) {
                if (compareMaxMin(standard_bone, 0, 2.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 2.49, 2.51)) {
                    level = 0;
                } else if (standard_bone > 2.51) {
                    level = 1;
                }

            } else if (compareMaxMin(standard_weight, 60, 75)) {
                if (compareMaxMin(standard_bone, 0, 2.89)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 2.891, 2.909)) {
                    level = 0;
                } else if (standard_bone > 2.91) {
                    level = 1;
                }
            } else if (standard_weight > 75) {

                if (compareMaxMin(standard_bone, 0, 3.19)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 3.191, 3.209)) {
                    level = 0;
                } else if (standard_bone > 3.21) {
                    level = 1;
                }
            } else {
                // Only a weight that fails all three comparisons, such as NaN, reaches here, and
                // it is graded standard.
                level = 0;
            }


        } else if (gender == GIRL) {
            //女
            if (standard_weight < 45) {

                if (compareMaxMin(standard_bone, 0, 1.79)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 1.791, 1.809)) {
                    level = 0;
                } else if (standard_bone > 1.81) {
                    level = 1;
                }

            } else if (compareMaxMin(standard_weight, 45, 60)) {
                if (compareMaxMin(standard_bone, 0, 2.19)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 2.191, 2.209)) {
                    level = 0;
                } else if (standard_bone > 2.21) {
                    level = 1;
                }
            } else if (standard_weight > 60) {
                if (compareMaxMin(standard_bone, 0, 2.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_bone, 2.491, 2.509)) {
                    level = 0;
                } else if (standard_bone > 2.51) {
                    level = 1;
                }
            } else {
                level = 0;
            }

        }

        switch (level) {
            case 1:
                label = "偏高";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
            // -2 gets the same label as -1.
            case -2:
                label = "偏低";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-肌肉
     */
    public static BalanceResult compareMuscleOld(BalanceMeasureEntity measureEntity, int gender, int height) {
        // Muscle is compared as stored, without scaling by weight, against bands chosen by height.
        // Because height is an int, the three height ranges for each gender cover every value. For
        // example, gender 2 at height 155 with muscle 35 falls in 32.9..37.5 and gives level 0.
        double standard_muscle = Double.valueOf(measureEntity.getMuscle());
        String label = "";
        int level = -2;//标准结果
        if (gender == BOY) {
            //男
            if (height <= 160) {

                if (compareMaxMin(standard_muscle, 0, 38.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 38.5, 46.5)) {
                    level = 0;
                } else if (standard_muscle > 46.51) {
                    level = 1;
                }
            } else if (compareMaxMin(height, 161, 170)) {

                if (compareMaxMin(standard_muscle, 0, 43.9)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 44, 52.4)) {
                    level = 0;
                } else if (standard_muscle > 52.41) {
                    level = 1;
                }

            } else if (height >= 171) {

                if (compareMaxMin(standard_muscle, 0, 49.39)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 49.4, 59.4)) {
                    level = 0;
                } else if (standard_muscle > 59.41) {
                    level = 1;
                }

            } else {
                level = 0;
            }

        } else if (gender == GIRL) {
            //女
            if (height <= 150) {

                if (compareMaxMin(standard_muscle, 0, 29.09)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 29.1, 34.7)) {
                    level = 0;
                } else if (standard_muscle > 34.71) {
                    level = 1;
                }

            } else if (compareMaxMin(height, 151, 160)) {

                if (compareMaxMin(standard_muscle, 0, 32.89)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 32.9, 37.5)) {
                    level = 0;
                } else if (standard_muscle > 37.51) {
                    level = 1;
                }

            } else if (height >= 161) {

                if (compareMaxMin(standard_muscle, 0, 36.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 36.5, 42.5)) {
                    level = 0;
                } else if (standard_muscle > 42.51) {
                    level = 1;
                }

            } else {
                level = 0;
            }
        }
        switch (level) {
            case 1:
                label = "偏高";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
            case -2:
                label = "偏低";
                break;


        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-肌肉
     */
    public static BalanceResult compareMuscle(BalanceMeasureEntity measureEntity, int gender, int height) {
        // Unlike compareMuscleOld, muscle is first turned from a percentage of weight into a mass,
        // so the same band tables apply to muscle * weight * 0.01. For example, muscle 75 with
        // weight 70 gives 52.5, which for gender 1 at height 165 exceeds 52.41 and yields level 1.
        double standard_muscle = Double.valueOf(measureEntity.getMuscle()) * Double.valueOf(measureEntity.getWeight()) * 0.01;
        String label = "";
        int level = -2;//标准结果
        if (gender == BOY) {
            //男
            if (height <= 160) {

                if (compareMaxMin(standard_muscle, 0, 38.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 38.49, 46.51)) {
                    level = 0;
                } else if (standard_muscle > 46.51) {
                    level = 1;
                }
            } else if (compareMaxMin(height, 161, 170)) {

                if (compareMaxMin(standard_muscle, 0, 43.9)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 44, 52.4)) {
                    level = 0;
                } else if (standard_muscle > 52.41) {
                    level = 1;
                }

            } else if (height >= 171) {

                if (compareMaxMin(standard_muscle, 0, 49.39)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 49.4, 59.4)) {
                    level = 0;
                } else if (standard_muscle > 59.41) {
                    level = 1;
                }

            } else {
                level = 0;
            }

        } else if (gender == GIRL) {
            //女
            if (height <= 150) {

                if (compareMaxMin(standard_muscle, 0, 29.09)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 29.1, 34.7)) {
                    level = 0;
                } else if (standard_muscle > 34.71) {
                    level = 1;
                }

            } else if (compareMaxMin(height, 151, 160)) {

                if (compareMaxMin(standard_muscle, 0, 32.89)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 32.9, 37.5)) {
                    level = 0;
                } else if (standard_muscle > 37.51) {
                    level = 1;
                }

            } else if (height >= 161) {

                if (compareMaxMin(standard_muscle, 0, 36.49)) {
                    level = -1;
                } else if (compareMaxMin(standard_muscle, 36.5, 42.5)) {
                    level = 0;
                } else if (standard_muscle > 42.51) {
                    level = 1;
                }

            } else {
                level = 0;
            }
        }
        switch (level) {
            case 1:
                label = "偏高";
                break;
            case 0:
                label = "标准";
                break;
            case -1:
                label = "偏低";
                break;
            case -2:
                label = "偏低";
                break;


        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-基础代谢
     */
    public static BalanceResult compareBmrOld(BalanceMeasureEntity measureEntity, int gender, int height, int age) {
        String label = "";
        int level = 0;
        // Both strings are parsed before any grading, so null or non-numeric text throws here.
        double standard_bmr = Double.parseDouble(measureEntity.getBmr());
        double weight = Double.parseDouble(measureEntity.getWeight());

        // The reference value starts as 0.0126*weight + 0.00659*height - 0.1603 and is then
        // multiplied by an age and gender factor and by 24. For example, gender 1 with weight 70,
        // height 175 and age 25 gives 1.87495 * 37.9 * 24, about 1705.5.
        double standard = 0.0126 * weight;
        standard += 0.00659 * height;
        standard -= 0.1603;

        if (BOY == gender) {
            //男
            if (compareMaxMin(age, 11, 15)) {
                standard *= 46.7;
            } else if (compareMaxMin(age, 16, 17)) {
                standard *= 46.2;
            } else if (compareMaxMin(age, 18, 19)) {
                standard *= 39.7;
            } else if (compareMaxMin(age, 20, 30)) {
                standard *= 37.9;
            } else if (compareMaxMin(age, 31, 40)) {
                standard *= 37.7;
            } else if (compareMaxMin(age, 41, 50)) {
                standard *= 36.8;
            } else if (compareMaxMin(age, 51, 150)) {
                standard *= 35.6;
            } else {
                // Ages outside 11..150 mark the result as ungraded; standard is still computed but
                // is not compared.
                level = -2;
            }

        } else if (GIRL == gender) {
            //女
            if (compareMaxMin(age, 11, 15)) {
                standard *= 41.2;
            } else if (compareMaxMin(age, 16, 17)) {
                standard *= 43.4;
            } else if (compareMaxMin(age, 18, 19)) {
                standard *= 36.8;
            } else if (compareMaxMin(age, 20, 30)) {
                standard *= 35.1;
            } else if (compareMaxMin(age, 31, 40)) {
                standard *= 35.0;
            } else if (compareMaxMin(age, 41, 50)) {
                standard *= 34.0;
            } else if (compareMaxMin(age, 51, 150)) {
                standard *= 33.1;
            } else {
                level = -2;
            }
        } else {
            level = -2;
        }
        standard *= 24;
        // A measured BMR at or above the reference gives 1, and anything below gives -1. In the
        // example above, level 1 needs a BMR of at least about 1705.5.
        if (level != -2) {
            if (standard_bmr >= standard) {
                level = 1;
            } else {
                level = -1;
            }
        }
        // -2 falls through to share the -1 label, so an ungraded result reads the same as one
        // below the reference.
        switch (level) {
            case -2:
            case -1:
                label = "未达标";
                break;
            case 1:
                label = "达标";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * 用户体征-基础代谢
     */
    public static BalanceResult compareBmr(BalanceMeasureEntity measureEntity, int gender, int height, int age) {
        String label = "";
        int level = 0;
        double standard_bmr = Double.parseDouble(measureEntity.getBmr());
        double weight = Double.parseDouble(measureEntity.getWeight());

        double standard;
        // This has the same shape as compareBmrOld but with different linear coefficients, and the
        // age factor comes from a sixth-degree polynomial in age instead of a step table.
        double standard3 = 0.0128 * weight;
        double standard2 = 0.0061 * height;
        standard = standard2 + standard3 - 0.1529;

        double sharp_standard = 0;
        double regulator = 0;
        // The polynomial switches at age 20, so any age under 20, including 0 or a negative value,
        // uses the first curve. An unknown gender leaves regulator at 0 and sets level to -2.
        if (BOY == gender) {
            //男
            if (age < 20) {
                regulator = 7.05295E-06 * Math.pow(age, 6) - 0.000469251 * Math.pow(age, 5) + 0.0114844 * Math.pow(age, 4) - 0.12615 * Math.pow(age, 3) + 0.620987 * Math.pow(age, 2) - 2.15587 * age + 54.6684;
            } else {
                regulator = -3.99037E-10 * Math.pow(age, 6) + 1.0131E-07 * Math.pow(age, 5) - 7.32569E-06 * Math.pow(age, 4) - 8.14831E-05 * Math.pow(age, 3) + 0.0304339 * Math.pow(age, 2) - 1.25557 * age + 53.0734;
            }
        } else if (GIRL == gender) {
            //女
            if (age < 20) {
                regulator = 1.95312E-06 * Math.pow(age, 6) + 1.18189E-05 * Math.pow(age, 5) - 0.00390149 * Math.pow(age, 4) + 0.0920613 * Math.pow(age, 3) - 0.791311 * Math.pow(age, 2) + 1.29815 * age + 52.3788;
            } else {
                regulator = -2.61438E-10 * Math.pow(age, 6) + 2.14178E-08 * Math.pow(age, 5) + 5.53796E-06 * Math.pow(age, 4) - 0.000891269 * Math.pow(age, 3) + 0.0466655 * Math.pow(age, 2) - 1.04595 * age + 43.757;
            }
        } else {
            level = -2;
        }
        // For example, gender 1 with weight 70, height 175 and age 20 gives standard 0.896 +
        // 1.0675 - 0.1529 = 1.8106 and a regulator of about 38.61. sharp_standard is then about
        // 1.8106 * 38.61 * 24 ≈ 1678.
        sharp_standard = standard * regulator * 24;

        // This check keeps an unknown gender ungraded, even though sharp_standard is then 0 and
        // any non-negative BMR would reach it.
        if (level != -2) {
            if (standard_bmr >= sharp_standard) {
                level = 1;
            } else {
                level = -1;
            }
        }

        switch (level) {
            case -2:
            case -1:
                label = "未达标";
                break;
            case 1:
                label = "达标";
                break;
        }
        BalanceResult result = new BalanceResult();
        result.setLevel(level);
        result.setLabel(label);
        return result;
    }

    /**
     * Mutable holder for one grade: level is the band code set by the compare methods, and label
     * is its display text, readable through getLabel.
     */
    static class BalanceResult {
        /**
         * 结果
         */
        private int level;
        /**
         * 标签
         */
        private String label;

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
