/*
 * Empty BaseModel implementation with no state or behaviour.
 */
package cn.garrotro.brisavan.sport.mvp.base;

public class ModelImpl implements MvpInteface.BaseModel {

}
