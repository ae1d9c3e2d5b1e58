package cn.alvarel.k12cloudslv1.response;

/**
 * An element of FastLianXiTiMuParentModel.edit_data; no code reads its members.
 */
public class FastLianXiTempModel {
}
