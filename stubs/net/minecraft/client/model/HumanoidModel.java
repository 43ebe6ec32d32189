// Stand-in for Minecraft's HumanoidModel (host, not rebuilt): head, body, two arms and two legs at the
// usual 64x64 skin offsets.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_ = part(0, 0, -4, -8, -4, 8, 8, 8, false, 0, 0, 0);
    public final ModelPart f_102810_ = part(16, 16, -4, 0, -2, 8, 12, 4, false, 0, 0, 0);
    public final ModelPart f_102811_ = part(40, 16, -3, -2, -2, 4, 12, 4, false, -5, 2, 0);
    public final ModelPart f_102812_ = part(40, 16, -1, -2, -2, 4, 12, 4, true, 5, 2, 0);
    public final ModelPart f_102813_ = part(0, 16, -2, 0, -2, 4, 12, 4, false, -1.9F, 12, 0);
    public final ModelPart f_102814_ = part(0, 16, -2, 0, -2, 4, 12, 4, true, 1.9F, 12, 0);

    private static ModelPart part(int u, int v, float x, float y, float z, float w, float h, float d, boolean mirror,
                                  float px, float py, float pz) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, w, h, d, mirror, 64, 64)), Map.of());
        part.m_104227_(px, py, pz);
        return part;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        // Draws the six parts with no hat layer and no baby scaling, unlike Minecraft's humanoid
        // model.
        for (ModelPart part : List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_))
            part.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
    }
}
