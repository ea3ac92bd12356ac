/*
 * Declares identifiers grouped by name prefix: training, breath calibration, color ID change,
 * link, data results, settings, model selection, baby compression calibration and the policy
 * dialog. The enum has no fields or methods, so each constant serves only as an identity to
 * compare, switch on or pass along.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum SYSTEM_ENUMS
{
    /*
        System enums for button events, requests and states.
    */
    TRAINING_MAIN_FRAGMENT_MAIN             ,
    TRAINING_MAIN_FRAGMENT_CPR_TRAINING     ,
    TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING,
    TRAINING_MAIN_FRAGMENT_RESULT           ,
    TRAINING_MAIN_FRAGMENT_RESULT_DETAIL    ,

    TRAINING_MAIN_REQUEST_BLE_CONNECTION    ,
    TRAINING_MAIN_REQUEST_CALIBRATION       ,
    TRAINING_MAIN_REQUEST_COLOR_CHANGE      ,

    /*! Calibration activity*/
    BREATH_CALIBRATION_SAVE                 ,
    BREATH_CALIBRATION_SKIP                 ,
    BREATH_CALIBRATION_CANCEL               ,

    /*! ColorID change activity*/
    COLOR_ID_CHANGE_NEXT                    ,
    COLOR_ID_CHANGE_SKIP                    ,
    COLOR_ID_CHANGE_DONE                    ,
    COLOR_ID_CHANGE_ASSIGEN                 ,
    COLOR_ID_CHANGE_CANCEL                  ,

    /**
     * The LINK_MAIN group repeats the training requests for BLE connection, calibration and color
     * change, and adds device info and model change.
     */
    LINK_MAIN_FRAGMENT_MAIN                 ,
    LINK_MAIN_REQUEST_BLE_CONNECTION        ,
    LINK_MAIN_DEVICE_INFO_FRAGMENT          ,
    LINK_MAIN_REQUEST_CALIBRATION           ,
    LINK_MAIN_REQUEST_COLOR_CHANGE          ,
    LINK_MAIN_REQUEST_MODEL_CHANGE          ,


    DATA_MAIN_FRAGMENT_MAIN                 ,
    DATA_MAIN_RESULT_FRAGMENT_MAIN          ,
    DATA_MAIN_RESULT_TRAINING_TYPE          ,
    DATA_MAIN_RESULT_DATA_TYPE              ,
    DATA_MAIN_RESULT_DATA_PRINT_DATA        ,
    DATA_MAIN_RESULT_DATA_SHARE_DATA        ,
    DATA_MAIN_RESULT_DATA_SHARE_CERTIFICATION,

    SETTINGS_MAIN_FRAGMENT_MAIN             ,
    SETTINGS_MAIN_MULTIPLE_TYPE             ,
    SETTINGS_MAIN_APP_VERSION               ,
    SETTINGS_MAIN_FRAGMENT_SCORE            ,
    /*! Universal Manikin Fragment */
    UNIV_MODEL_FRAGMENT_CANCEL              ,
    UNIV_MODEL_FRAGMENT_SELECT              ,


    /*! Baby compression calibration */
    BABY_COMP_CALIBRATION_CANCEL            ,
    BABY_COMP_CALIBRATION_OK                ,
    BABY_COMP_CALIBRATION_INIT              ,
    /**
     * Although it carries the LINK_MAIN prefix, this constant is declared in the baby compression
     * calibration group.
     */
    LINK_MAIN_BABY_COMP_CALIBRATION         ,

    /*! Policy Dialog Fragment */
    POLICY_OK               ,
    POLICY_CANCEL           ,
    POLICY_PRIVACY          ,
    POLICY_TERM_OF_SERVICE  ;
}
