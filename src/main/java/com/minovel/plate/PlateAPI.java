package com.minovel.plate;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 车牌核心库API
 */
public class PlateAPI {
    static {
        System.loadLibrary("AndroidPlate");
    }

    private int nRet = -10;

    private static PlateAPI plateAPI = null;
    private static boolean isInitKernal = false;

    public static PlateAPI getPlateInstance() {
        synchronized (PlateAPI.class) {
            if (plateAPI == null)
                plateAPI = new PlateAPI();
        }
        return plateAPI;
    }

    /**
     * 初始化车牌识别库
     *
     * @param context 上下文
     * @return 0 核心库初始化成功
     */
    public int initPlateKernal(Context context) {
        if (!isInitKernal && null != plateAPI) {
            File file = new File(context.getCacheDir(), "2A21F4C394BF0BACCFEE.lic");
            String strLicPath = file.getAbsoluteFile().toString();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String str = "2A21F4C394BF0BACCFEE.lic";
            String[] split = str.split("\\.");
            str = split[0];
            int nRoiFeatureParam = 6;//ROI检测模式
            int nOcrFeatureParam = 3;//车牌颜色+车牌字符
            nRet = plateAPI.ETInitPlateKernal("", strLicPath, str, nRoiFeatureParam, nOcrFeatureParam, telephonyManager, context);
            if (nRet == 0) {
                isInitKernal = true;
                return nRet;
            }
        } else {
            if (isInitKernal && null != plateAPI) {
                return 0;
            }
        }
        return nRet;
    }

    /**
     * 释放核心库
     * onDestroy 需执行 mPlateAPI.releaseKernal();
     */
    public void releaseKernal() {
        if (null != plateAPI) {
            plateAPI.ETUnInitPlateKernal();
            plateAPI = null;
            isInitKernal = false;
        }
    }

    /**
     * 初始化核心库（加载imei过程），需onDestroy 执行ETUnInitPlateKernal()
     *
     * @param strPlateDefCfg   配置文件路径
     * @param strLicensePath   license路径
     * @param strLicenseInfo   license信息
     * @param nRoiFeatureParam ROI检测模式设置
     * @param nOcrFeatureParam OCR算法设置 0 车牌字符 1 车牌颜色 2 车牌颜色并车型识别 3 车牌颜色识别+车牌字符
     * @param mTelephonyManager 用于获取IMEI
     * @param context
     * @return 0 核心库初始化成功
     */
    private native int ETInitPlateKernal(String strPlateDefCfg, String strLicensePath, String strLicenseInfo, int nRoiFeatureParam, int nOcrFeatureParam, TelephonyManager mTelephonyManager, Context context);

    /**
     * 车牌识别回调函数
     *
     * @param pImgData         传入的图像数据指针，为了尽量节省内存，在外部管理这块内存，核心加载，核心不做运行过程中的内存管理，当传入的图像的大小（宽和高）变化的时候，需要重新加载加载核心
     * @param nFormat          图像数据格式定义，1 表示 NV21 格式（Android Camera 视频流）；2 表示 BGR24 格式（NV21需要转成的）
     * @param nImgWidth        传入的图像的宽
     * @param nImgHeight       传入的图像的高
     * @param pRecogResultData 车牌识别结果，调用方初始化的内存，建议的大小 256 * sizeof(TCHAR)
     * @param nBufLen          存储识别结果的 buffer 的长度，单位为 sizeof(TCHAR)
     * @param pUsedTime        传入一个有效的指针，可以获取当前核心执行此次的识别耗时，单位为毫秒（ms）
     * @return >= 0 识别成功(0, 单车，1 以上多车)；PT_RECOG_ERROR(-1) 系统错误；PT_NO_PLATE(-2), 画面中未发现可疑车牌
     */
    public native int RecognizePlateNV21(byte[] pImgData, int nFormat, int nImgWidth, int nImgHeight, char[] pRecogResultData, int nBufLen, int[] pUsedTime);

    /**
     * 释放核心库，成对出现，onCreate() 执行 ETInitPlateKernal()
     */
    private native void ETUnInitPlateKernal();

    /**
     * 设置车牌识别核心库，映射到识别图像中的兴趣区域
     *
     * @param pROIRect 用户设置的ROI
     * @param width    使用核心库的图像宽
     * @param height   使用核心库的图像高
     */
    public native void ETSetPlateROI(int pROIRect[], int width, int height);

    /**
     * 获取识别结果
     *
     * @param nPlateIndex 车牌索引，在多余一个车牌的情况下使用，此参数是索引，0,1 分别代表第一个，第二个；
     *                    其他的参数代表获取单车的； 0 车牌号码，  1 车牌颜色， 2 车牌类型（是否是新能源车）
     * @return 返回为空则为错误（索引类型错误）
     */
    public native String GetRecogResult(int nPlateIndex);

    /**
     * 保存车牌识别ROI的图像
     *
     * @param pImgPath  保存图像的文件名字，这个字段是完整的路径加文件名，eg: d:/test.jpg
     * @param nPlateImg 0 表示后期处理过的，  1 表示原图中识别区域
     * @return 0 保存成功  其他-1失败
     */
    public native int SavePlateImg(String pImgPath, int nPlateImg);

    /**
     * 获取授权截止日期
     *
     * @return 授权截止日期
     */
    public native String GetEndTime();

    /**
     * 设置是不是工程车辆识别，需要放到识别函数之前，一经设定，全局有效
     *
     * @param bEnable 为设定布尔值，true 表示开启工程车版本识别，false 表示禁用工程车辆识别
     */
    public native void SetMotorPlateRecog(int bEnable);
}
