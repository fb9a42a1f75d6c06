/*
 * Declares no methods, so implementing it adds only the type.
 */
package cn.symetix.gallavia.interfaces;

public interface ICommServiceNeedFun {
}
