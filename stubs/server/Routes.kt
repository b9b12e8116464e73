// Part of the stand-in server (see StubServer.kt): installs every route group on one server, so a
// test gets the whole stand-in backend (client API, MPC server, RPC gateway, integrations) at once.
package stubs

fun installRoutes(server: StubServer, state: StubState) {
    ClientRoutes.install(server, state)
    MpcRoutes.install(server, state)
    RpcGateway.install(server, state)
    BackupRoutes.install(server, state)
    TradingRoutes.install(server, state)
    AssetRoutes.install(server, state)
    EnclaveRoutes.install(server, state)
    SecurityRoutes.install(server, state)
}
