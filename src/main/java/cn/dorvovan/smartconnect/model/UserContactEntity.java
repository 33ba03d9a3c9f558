package cn.dorvovan.smartconnect.model;

/**
 * Customer contact a receipt can be sent to.
 */
public class UserContactEntity {
}
