package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the public methods of the services added to it. A method's RPC name is the value of its
 * RpcMethod annotation, found on the service's class or on an interface it implements, else its
 * Java name. system.multicall, system.listMethods and system.methodHelp are served here; a service
 * may serve the last two itself.
 */
public class AnnotationAwareRpcHandler {

    /**
     * Not a key of targets: execute handles this name before any target is looked at, and
     * listMethods appends it by hand.
     */
    public static final String MULTICALL = "system.multicall";

    /**
     * Every failed call in a multicall gets this same code; only the message of the fault is
     * passed on.
     */
    public static final int FAULT_CODE = -1;

    /** A method of a service. */
    public static class RpcTarget {
        private final Object service;
        private final Method method;

        RpcTarget(Object service, Method method) {
            this.service = service;
            this.method = method;
        }

        public Method getMethod() {
            return method;
        }
    }

    /**
     * Insertion order is kept, so listMethods gives names in the order they were first added. Each
     * list holds its first choice first.
     */
    private final Map<String, List<RpcTarget>> targets = new LinkedHashMap<String, List<RpcTarget>>();

    public AnnotationAwareRpcHandler() {
        // Added first, so a later service with a method of the same RPC name is tried before
        // these.
        addService(new Object() {
            @RpcMethod("system.listMethods")
            public String[] listMethods() {
                List<String> names = new ArrayList<String>(targets.keySet());
                names.add(MULTICALL);
                return names.toArray(new String[names.size()]);
            }

            @RpcMethod("system.methodHelp")
            public String methodHelp(String methodName) {
                StringBuilder help = new StringBuilder();
                // One line per method under the name; an unknown name gives an empty string.
                for (RpcTarget target : getTargets(methodName)) {
                    help.append(target.method.toGenericString()).append('\n');
                }
                return help.toString();
            }
        });
    }

    /**
     * The service's methods are tried before those of services added earlier under the same name.
     */
    public synchronized void addService(Object service) {
        for (Method method : service.getClass().getMethods()) {
            // Keeps toString, hashCode and the like out of the served names; getMethods yields
            // public methods only.
            if (method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // Public methods of a non-public class, such as the anonymous one above, may otherwise
            // fail the access check on invoke.
            method.setAccessible(true);
            String name = getRpcName(service.getClass(), method);
            List<RpcTarget> named = targets.get(name);
            if (named == null) {
                named = new ArrayList<RpcTarget>();
                targets.put(name, named);
            }
            // Inserting at the front puts the latest service first. Overloads within one service
            // follow getMethods order, which is unspecified.
            named.add(0, new RpcTarget(service, method));
        }
    }

    /**
     * The RPC name of a method: its RpcMethod value, looked up on the class and its interfaces.
     */
    public static String getRpcName(Class<?> type, Method method) {
        // Each class is checked before the interfaces it names directly; super-interfaces are not
        // searched. The first annotation found wins, matched by name and exact parameter types.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            List<Class<?>> candidates = new ArrayList<Class<?>>();
            candidates.add(c);
            for (Class<?> implemented : c.getInterfaces()) {
                candidates.add(implemented);
            }
            for (Class<?> candidate : candidates) {
                try {
                    RpcMethod rpcMethod = candidate.getDeclaredMethod(method.getName(), method.getParameterTypes())
                            .getAnnotation(RpcMethod.class);
                    if (rpcMethod != null) {
                        return rpcMethod.value();
                    }
                } catch (NoSuchMethodException e) {
                    // not declared here
                }
            }
        }
        return method.getName();
    }

    /**
     * The methods served under the name, first choice first.
     */
    public synchronized List<RpcTarget> getTargets(String methodName) {
        List<RpcTarget> named = targets.get(methodName);
        // A copy, so callers can iterate without the lock while addService changes the list.
        return named == null ? new ArrayList<RpcTarget>() : new ArrayList<RpcTarget>(named);
    }

    /**
     * Invokes the resolved method; a system.multicall takes an RpcRequest[] and answers an array
     * holding each call's result in an array of its own, or its fault struct.
     */
    public RpcResponse execute(RpcRequest request) {
        if (MULTICALL.equals(request.getMethodName())) {
            // The first parameter must be an RpcRequest[]; anything else throws out of execute
            // rather than becoming a fault.
            RpcRequest[] calls = (RpcRequest[]) request.getParams()[0];
            Object[] results = new Object[calls.length];
            for (int i = 0; i < calls.length; i++) {
                // Calls run in order, and a failed one does not stop the rest. A nested multicall
                // is run the same way.
                RpcResponse response = execute(calls[i]);
                if (response.getFault() != null) {
                    RpcStruct fault = new RpcStruct();
                    fault.put("faultCode", FAULT_CODE);
                    fault.put("faultString", response.getFault().getMessage());
                    results[i] = fault;
                } else {
                    // The one-element array tells a result apart from a fault struct.
                    results[i] = new Object[] { response.getResult() };
                }
            }
            return new RpcResponse(results, null);
        }
        Object target = request.getTarget();
        if (target instanceof RpcException) {
            return new RpcResponse(null, (RpcException) target);
        }
        if (!(target instanceof RpcTarget)) {
            return new RpcResponse(null, new RpcException("Unknown method " + request.getMethodName()));
        }
        RpcTarget rpcTarget = (RpcTarget) target;
        try {
            return new RpcResponse(rpcTarget.method.invoke(rpcTarget.service, request.getParams()), null);
        } catch (InvocationTargetException e) {
            // Names the service's own exception, e.g. "IllegalStateException: busy".
            Throwable cause = e.getCause();
            return new RpcResponse(null, new RpcException(cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return new RpcResponse(null, new RpcException("Cannot call " + request.getMethodName() + ": " + e.getMessage(), e));
        }
    }
}
