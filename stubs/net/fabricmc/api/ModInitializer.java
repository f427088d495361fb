// Stand-in for Fabric Loader's server-and-client entrypoint interface.
package net.fabricmc.api;

public interface ModInitializer {
  void onInitialize();
}
