/*
 * Declares the operations a backend server exposes over RPC. Each Java method is bound to its
 * remote method name by @RpcMethod. Callers address devices and channels by address string and
 * pick paramsets by type name.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.Paramset;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

public interface IRegaServer {

  /**
   * The Java name differs from the remote one: calls to init reach registerCallback with a
   * callback URL and an interface id.
   */
  @RpcMethod("init")
  void registerCallback(String callbackUrl, String interfaceId);

  @RpcMethod("getParamsetDescription")
  ParamsetDescription getParamsetDescription(String address, String paramsetType);

  @RpcMethod("getLinks")
  Object[] getLinks(String address, Integer flags);

  @RpcMethod("addLink")
  void addLink(String sender, String receiver, String name, String description);

  @RpcMethod("removeLink")
  void removeLink(String sender, String receiver);

  @RpcMethod("getDeviceDescription")
  DeviceDescription getDeviceDescription(String address);

  @RpcMethod("getParamsetId")
  String getParamsetId(String address, String paramsetType);

  @RpcMethod("getParamset")
  Paramset getParamset(String address, String paramsetType);

  @RpcMethod("putParamset")
  void putParamset(String address, String paramsetType, RpcStruct paramset);

  /**
   * system.methodHelp and system.listMethods are dotted remote names, so their Java methods carry
   * different names.
   */
  @RpcMethod("system.methodHelp")
  String systemMethodHelp(String methodName);

  @RpcMethod("system.listMethods")
  String[] systemListMethods();

  /**
   * Unlike IRegaClient.listDevices(interfaceId), which the update command uses, this takes no
   * interface id.
   */
  @RpcMethod("listDevices")
  DeviceDescription[] listDevices();

  @RpcMethod("getValue")
  Object getValue(String address, String valueKey);

  @RpcMethod("setValue")
  void setValue(String address, String valueKey, Object value);

  @RpcMethod("reportValueUsage")
  boolean reportValueUsage(String address, String valueKey, int reference);

  @RpcMethod("replaceDevice")
  boolean replaceDevice(String oldAddress, String newAddress);

  @RpcMethod("listReplaceableDevices")
  DeviceDescription[] listReplaceableDevices(String address);

  /**
   * Like getLinks, this takes flags as an Integer rather than an int, so the Java signature also
   * accepts null.
   */
  @RpcMethod("deleteDevice")
  void deleteDevice(String address, Integer flags);
}
