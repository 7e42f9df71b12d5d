/*
 * Maps the running device to a DeviceModel constant by reading system properties. A non-empty
 * pt.label is trimmed, upper-cased and matched by substring against fixed label codes. Otherwise
 * ro.product.name is matched by prefix or substring, and for names containing PDA_,
 * ro.product.brand is checked as well. Checks run in a fixed order and the first hit wins, so
 * their order decides the result where codes overlap; null means no rule matched.
 */
package com.ralvivan.device.detect;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 根据系统属性识别设备型号
 */
public final class DeviceModelDetector {

    public static enum DeviceModel {
        ST306B,
        ST307,
        ST317,
        ST907,
        ST327,
        ST327A,
        ST917,
        ST908,
        ST917Os51WithSeiralportExpander,
        ST917Os51WithoutSeiralportExpander,
        ST327V2,
        ST327V3,
        ST327V4,
    }


    /**
     * <pre>
     * 优先依据 pt.label 识别型号;
     * 该属性为空时依据 ro.product.name 与 ro.product.brand 识别
     * </pre>
     *
     * @return 识别出的型号, 无法识别时为 null
     */
    public synchronized static DeviceModel detectModel() {
        String label = SystemProperties.get("pt.label");
        // A whitespace-only label trims to an empty string, so hasLabel is false and detection
        // falls through to the product-name branch just as for a missing label.
        label = TextUtils.isEmpty(label) ? "" : label.trim().toUpperCase(Locale.ENGLISH);
        boolean hasLabel = !TextUtils.isEmpty(label);

        if (!hasLabel) {
            String productName = SystemProperties.get(BuildProp.ModelName);
            // Unlike the label and brand, the product name is upper-cased but not trimmed, so
            // leading spaces would defeat the startsWith checks below.
            productName = TextUtils.isEmpty(productName) ? "" : productName.toUpperCase(Locale.ENGLISH);
            if (productName.startsWith(ST306B))
                return DeviceModel.ST306B;
            if (productName.startsWith(ST307))
                return DeviceModel.ST307;
            // ST308 and ST309 names are both reported as ST317, the same as names containing ST317
            // itself.
            if (productName.contains(ST308) || productName.contains(ST309))
                return DeviceModel.ST317;
            if (productName.contains(ST317))
                return DeviceModel.ST317;
            // A name containing PDA_ skips the ST907, ST327 and ST917 checks entirely; for example
            // "PDA_ST327" with a brand not containing BRAND returns null rather than ST327.
            if (productName.contains(PDA))// 型号名含 PDA_ 时还需校验品牌
            {
                String brand = SystemProperties.get(BuildProp.ModelBrand);
                brand = brand.trim().toUpperCase(Locale.ENGLISH);
                // Substring match, so any brand that contains the upper-cased BRAND qualifies.
                if (brand.contains(BRAND))
                    return DeviceModel.ST327;
            } else
                {
                    if (productName.contains(ST907))
                        return DeviceModel.ST907;
                    if (productName.contains(ST327))
                        return DeviceModel.ST327;
                    if (productName.contains(ST917))
                        return DeviceModel.ST917;
                }
        } else {
            // Labels are matched by substring, so a label such as "ST-T10" would also match
            // ST907R; the first matching check returns.
            if (label.contains(ST907R))
                return DeviceModel.ST907;
            if (label.contains(ST317R))
                return DeviceModel.ST317;
            if (label.contains(ST917R)) {
                // On API 22 (LOLLIPOP_MR1) or later an ST-T002 label gives
                // ST917Os51WithSeiralportExpander; on API 21 or earlier the same label gives plain
                // ST917.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    return DeviceModel.ST917Os51WithSeiralportExpander;
                else
                    return DeviceModel.ST917;
            }
            if (label.contains(ST908R)) {
                return DeviceModel.ST908;
            }
            if (label.contains(ST917R2)) {
                return DeviceModel.ST917Os51WithoutSeiralportExpander;
            }
            if (label.contains(ST327V1)) {
                return DeviceModel.ST327;
            }
            if (label.contains(ST327V5)) {
                return DeviceModel.ST327A;
            }
            if (label.contains(ST327V2)) {
                return DeviceModel.ST327V2;
            }
            if (label.contains(ST327V3)) {
                return DeviceModel.ST327V3;
            }
            if (label.contains(ST327V4)) {
                return DeviceModel.ST327V4;
            }
        }
        // Reached when no rule matched, including a PDA_ product name whose brand lacks BRAND.
        return null;
    }

    /**
     * Upper-cased once at class load so it can be compared directly with the upper-cased brand.
     */
    private static final String BRAND = "Acme".toUpperCase(Locale.ENGLISH);
    private static final String ST306B = "ST306B";
    private static final String ST307 = "ST307";
    private static final String ST308 = "ST308";
    private static final String ST309 = "ST309";
    private static final String ST317 = "ST317";
    private static final String ST907 = "ST907";

    private static final String ST327 = "ST327";
    private static final String PDA = "PDA_";
    private static final String ST917 = "ST917";
    private static final String ST907R = "ST-T1";
    private static final String ST317R = "ST-3";
    private static final String ST917R = "ST-T002";
    private static final String ST908R = "ST-T003";
    private static final String ST917R2 = "ST-T004";
    private static final String ST327V1 = "ST-4";
    private static final String ST327V5 = "ST-P005";
    private static final String ST327V2 = "ST-P006";
    private static final String ST327V3 = "ST-P007";
    private static final String ST327V4 = "ST-P008";

    /**
     * Keys of the system properties read when pt.label is empty.
     */
    private static final class BuildProp {
        public static final String ModelName = "ro.product.name";
        public static final String ModelBrand = "ro.product.brand";
    }

}
