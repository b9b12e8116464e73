/*
 * Produces one JavaScript string by splicing Kotlin values into a template, so all of the
 * provider's state lives in page variables: the address, the chain id, the current RPC URL, the
 * listener table, the queue of signing requests still awaiting an answer, and the JSON-RPC id
 * counter, which starts at 1. A portalProviderInjected flag on window makes a second evaluation in
 * the same page return early, leaving the first provider in place. Listeners are copied before an
 * event is emitted, and a throwing listener is logged without stopping the others.
 */
package io.elnovan.android.components.webview.data

import com.google.gson.Gson

/**
 * The EIP-1193 provider script that PortalWebView evaluates in each page. Accounts and chain id
 * are answered from the arguments, signing methods go to PortalAndroidBridge as portal_sign
 * messages and are answered by portal_signatureReceived messages (matched by method and params),
 * and every other method is posted as JSON-RPC to the gateway URL for the current chain. The
 * provider is announced through EIP-6963 and set as window.ethereum. Every value is inserted
 * JSON-escaped.
 */
internal object InjectedScript {
    /**
     * Used only to turn each argument and message-type constant into a JSON literal, which
     * JavaScript also reads as a literal, so a quote or backslash in a value cannot end the string
     * early. autoApprove alone is inserted bare, as true or false.
     */
    private val gson = Gson()

    /**
     * chainId arrives as decimal text and gatewayConfig as JSON text keyed by decimal chain id.
     * For chainId "11155111", rpcUrl is gatewayConfig["11155111"] and eth_chainId answers
     * "0xaa36a7". If that entry is missing, gateway calls reject with code 4901 until a
     * portal_updateRpcUrl message, or a chain change to a configured chain, sets a URL. A change
     * to an unconfigured chain keeps the old URL. Params become an array first, so a lone object
     * turns into a one-item list. A signature answer settles the queued request with the same
     * method and params, otherwise the oldest one with that method.
     */
    fun getScript(
        address: String,
        apiKey: String,
        chainId: String,
        gatewayConfig: String,
        autoApprove: Boolean = false,
        eip6963Icon: String,
        eip6963Name: String,
        eip6963Rdns: String,
        eip6963Uuid: String,
    ): String = """
(function () {
  if (window.portalProviderInjected) { return; }
  window.portalProviderInjected = true;

  var address = ${gson.toJson(address)};
  var apiKey = ${gson.toJson(apiKey)};
  var chainId = parseInt(${gson.toJson(chainId)}, 10);
  var gatewayConfig = JSON.parse(${gson.toJson(gatewayConfig)});
  var rpcUrl = gatewayConfig[String(chainId)];
  var info = {
    uuid: ${gson.toJson(eip6963Uuid)},
    name: ${gson.toJson(eip6963Name)},
    icon: ${gson.toJson(eip6963Icon)},
    rdns: ${gson.toJson(eip6963Rdns)}
  };
  var signerMethods = ['eth_sendTransaction', 'eth_sign', 'eth_signTransaction', 'eth_signTypedData_v3',
    'eth_signTypedData_v4', 'personal_sign', 'wallet_switchEthereumChain'];
  var listeners = {};
  var pending = [];
  var nextId = 1;

  function toHex(value) { return '0x' + Number(value).toString(16); }

  function rpcError(code, message) {
    var error = new Error(message);
    error.code = code;
    return error;
  }

  function emit(event, data) {
    (listeners[event] || []).slice().forEach(function (listener) {
      try { listener(data); } catch (e) { console.error(e); }
    });
  }

  function sign(method, params) {
    return new Promise(function (resolve) {
      pending.push({ method: method, key: JSON.stringify(params), resolve: resolve });
      window.PortalAndroidBridge.postMessage(JSON.stringify({ type: ${gson.toJson(InjectedProviderMessage.MESSAGE_TYPE_PORTAL_SIGN)}, data: { method: method, params: params } }));
    });
  }

  function gateway(method, params) {
    if (!rpcUrl) { return Promise.reject(rpcError(4901, 'No RPC URL configured for chain ' + chainId)); }
    return fetch(rpcUrl, {
      method: 'POST',
      headers: { 'Content-Type': 'application/json', 'Authorization': 'Bearer ' + apiKey },
      body: JSON.stringify({ jsonrpc: '2.0', id: nextId++, method: method, params: params })
    }).then(function (response) {
      return response.json();
    }).then(function (json) {
      if (json.error) { throw rpcError(json.error.code, json.error.message); }
      return json.result;
    });
  }

  var provider = {
    isPortal: true,
    autoApprove: ${autoApprove},
    chainId: toHex(chainId),
    selectedAddress: address,
    isConnected: function () { return true; },
    request: function (args) {
      var method = args && args.method;
      var params = args && args.params;
      params = params === undefined || params === null ? [] : (Array.isArray(params) ? params : [params]);
      if (method === 'eth_accounts' || method === 'eth_requestAccounts') { return Promise.resolve([address]); }
      if (method === 'eth_chainId') { return Promise.resolve(toHex(chainId)); }
      if (method === 'net_version') { return Promise.resolve(String(chainId)); }
      if (signerMethods.indexOf(method) >= 0) { return sign(method, params); }
      return gateway(method, params);
    },
    on: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      return provider;
    },
    removeListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
      return provider;
    }
  };

  window.addEventListener('message', function (event) {
    var message = event.data;
    if (typeof message === 'string') {
      try { message = JSON.parse(message); } catch (e) { return; }
    }
    if (!message || !message.data) { return; }
    var data = message.data;
    if (message.type === ${gson.toJson(PortalWebViewEvent.EVENT_TYPE_SIGNATURE_RECEIVED)}) {
      var key = JSON.stringify(data.params || []);
      var index = -1;
      for (var i = 0; i < pending.length && index < 0; i++) {
        if (pending[i].method === data.method && pending[i].key === key) { index = i; }
      }
      for (var j = 0; j < pending.length && index < 0; j++) {
        if (pending[j].method === data.method) { index = j; }
      }
      if (index >= 0) { pending.splice(index, 1)[0].resolve(data.signature); }
    } else if (message.type === 'portal_chainChanged') {
      chainId = parseInt(data.chainId, 10);
      rpcUrl = gatewayConfig[String(chainId)] || rpcUrl;
      provider.chainId = toHex(chainId);
      emit('chainChanged', provider.chainId);
    } else if (message.type === 'portal_updateRpcUrl') {
      rpcUrl = data.rpcUrl;
    }
  });

  function announce() {
    window.dispatchEvent(new CustomEvent('eip6963:announceProvider', {
      detail: Object.freeze({ info: info, provider: provider })
    }));
  }

  window.ethereum = provider;
  window.addEventListener('eip6963:requestProvider', announce);
  announce();
})();
"""
}
