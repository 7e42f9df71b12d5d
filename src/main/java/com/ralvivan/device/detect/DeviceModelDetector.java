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
        String rtipGetted = SystemProperties.get("pt.label");
        rtipGetted = TextUtils.isEmpty(rtipGetted) ? "" : rtipGetted.trim().toUpperCase(Locale.ENGLISH);
        boolean rtipRightful = TextUtils.isEmpty(rtipGetted) ? false : true;

        if (!rtipRightful) {
            String propGetted = SystemProperties.get(BuildProp.ModelName);
            propGetted = TextUtils.isEmpty(propGetted) ? "" : propGetted.toUpperCase(Locale.ENGLISH);
            if (propGetted.startsWith(ST306B))
                return DeviceModel.ST306B;
            if (propGetted.startsWith(ST307))
                return DeviceModel.ST307;
            if (propGetted.contains(ST308) || propGetted.contains(ST309))
                return DeviceModel.ST317;
            if (propGetted.contains(ST317))
                return DeviceModel.ST317;
            if (propGetted.contains(ST327_2))// 型号名含 PDA_ 时还需校验品牌
            {
                String modelTest = SystemProperties.get(BuildProp.ModelBrand);
                modelTest = modelTest.trim().toUpperCase(Locale.ENGLISH);
                if (modelTest.contains(BRAND))
                    return DeviceModel.ST327;
            } else
                {
                    if (propGetted.contains(ST907))
                        return DeviceModel.ST907;
                    if (propGetted.contains(ST327))
                        return DeviceModel.ST327;
                    if (propGetted.contains(ST917))
                        return DeviceModel.ST917;
                }
        } else {
            if (rtipGetted.contains(ST907R))
                return DeviceModel.ST907;
            if (rtipGetted.contains(ST317R2))
                return DeviceModel.ST317;
            if (rtipGetted.contains(ST917R)) {
                if (Build.VERSION.SDK_INT >= 22)
                    return DeviceModel.ST917Os51WithSeiralportExpander;
                else
                    return DeviceModel.ST917;
            }
            if (rtipGetted.contains(ST908R)) {
                return DeviceModel.ST908;
            }
            if (rtipGetted.contains(ST917R3)) {
                return DeviceModel.ST917Os51WithoutSeiralportExpander;
            }
            if (rtipGetted.contains(ST327V1)) {
                return DeviceModel.ST327;
            }
            if (rtipGetted.contains(ST327V5)) {
                return DeviceModel.ST327A;
            }
            if (rtipGetted.contains(ST327V2)) {
                return DeviceModel.ST327V2;
            }
            if (rtipGetted.contains(ST327V3)) {
                return DeviceModel.ST327V3;
            }
            if (rtipGetted.contains(ST327V4)) {
                return DeviceModel.ST327V4;
            }
        }
        return null;
    }

    private static final String BRAND = "Acme".toUpperCase(Locale.ENGLISH);
    private static final String ST306B = "ST306B";
    private static final String ST307 = "ST307";
    private static final String ST308 = "ST308";
    private static final String ST309 = "ST309";
    private static final String ST317 = "ST317";
    private static final String ST907 = "ST907";

    private static final String ST327 = "ST327";
    private static final String ST327_2 = "PDA_";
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

    private static final String ST317R2 = ST317R;

    private static final String ST917R3 = ST917R2;


    private static final class BuildProp {
        public static final String ModelName = "ro.product.name";
        public static final String ModelBrand = "ro.product.brand";
    }

}
