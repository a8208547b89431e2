// Stand-in for Diegesis's SceneEvent (stubs/, not the real class): input events on scene nodes.
package com.pockyl.diegesis.api.event;

public interface SceneEvent {
    record Click(String node, int button) implements SceneEvent { }
}
