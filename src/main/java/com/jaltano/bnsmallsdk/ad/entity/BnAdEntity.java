package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One ad request from the game: the adpos_id and params it passed, the server's settings for it
 * (AdObtainEntity) once fetched, and the float ad's loading result. Serializable because it
 * travels to BnSplashActivity inside an intent bundle.
 */
public class BnAdEntity implements Serializable {
    private final String adpos_id;
    private final HashMap<String, Object> params;
    /**
     * When the game asked for the ad, in ms; every report of this request carries it as req_time.
     */
    private final long reqTime;
    private AdObtainEntity adObtainEntity;
    private AdLoadingResult adLoadingResult;

    public BnAdEntity(String adposId, HashMap<String, Object> params) {
        this.adpos_id = adposId;
        this.params = params;
        this.reqTime = System.currentTimeMillis();
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    /**
     * The game's params as given (may be null). Values are what the game put in, usually Strings.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * The game's "extra" param, handed back unchanged in every result.
     */
    public String getExtra() {
        if (params == null || params.get(Constant.EXTRA) == null) {
            return null;
        }
        return String.valueOf(params.get(Constant.EXTRA));
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }

    public void setObtainData(AdObtainEntity adObtainEntity) {
        this.adObtainEntity = adObtainEntity;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    /**
     * The fields StatisticsSdk.uploadAd reads, in the types it casts to: type and adunion as
     * Integer, ad as a String of the ad type, adunionad as String, req_time as Long. Before the
     * server's settings arrive only req_time is known.
     */
    public HashMap<String, Object> getUploadParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constant.UPLOAD_REQ_TIME, reqTime);
        if (adObtainEntity != null) {
            int monitorType = adObtainEntity.getType() == 3 ? Constant.UPLOAD_AD_TYPE_SPLASH : Constant.UPLOAD_AD_TYPE_MOVE;
            map.put(Constant.UPLOAD_TYPE, monitorType);
            map.put(Constant.UPLOAD_AD, String.valueOf(adObtainEntity.getType()));
            map.put(Constant.UPLOAD_ADUNION, adObtainEntity.getAdunion_id());
            map.put(Constant.UPLOAD_ADUNIONAD, adObtainEntity.getAdunion_adid());
        }
        return map;
    }

    /**
     * What loading a float ad gives the game: the id to show it with and its picture url.
     */
    public static class AdLoadingResult implements Serializable {
        private String loadingId;
        private String floatPic;

        public String getLoadingId() {
            return loadingId;
        }

        public void setLoadingId(String loadingId) {
            this.loadingId = loadingId;
        }

        public String getFloatPic() {
            return floatPic;
        }

        public void setFloatPic(String floatPic) {
            this.floatPic = floatPic;
        }
    }
}
