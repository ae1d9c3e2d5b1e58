package cn.alvarel.k12cloudslv1.response;

/**
 * An empty class with no fields or methods, so an instance carries no data.
 */
public class KeTangLeftBottomModel {

}
